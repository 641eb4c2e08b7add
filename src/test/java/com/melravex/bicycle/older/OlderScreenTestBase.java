/*
 * Gives each screen test a way to start activities through Robolectric, to read what they started
 * next, to seed users and to sign in with real HTTP calls to the test server. Every controller
 * made by start is kept and torn down after the test, so no screen outlives its test.
 * receivedPaths and nextStarted are polled by waitUntil, which is why both re-read their sources
 * on every call.
 */
package com.melravex.bicycle.older;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.AppTestBase;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The older screens' tests: the backend stand-in runs (AppTestBase); a screen starts as Android
 * starts it, from the intent its opener builds; a user is signed in as the app signs in.
 */
public abstract class OlderScreenTestBase extends AppTestBase {
    /**
     * Every controller made by start, kept in start order for teardown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void finishScreens() {
        for (ActivityController<?> screen : started) {
            try {
                // Runs the rest of the lifecycle. A screen that already finished itself throws
                // here, and that is ignored.
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by its own code
            }
        }
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume with the given intent, so
        // tests get a running screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        idle(0);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }


    /** The next screen the activity started, waiting for it. */
    protected Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so the poll keeps it in this
        // one-slot array instead of asking again afterwards.
        Intent[] next = new Intent[1];
        waitUntil("a screen started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A user row on the server, as registering would leave it. */
    protected JsonObject seedUser(String account, String password, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("account", account);
        user.addProperty("telephone", "");
        user.addProperty("password", password);
        user.addProperty("nickname", nickname);
        user.addProperty("headPhoto", "");
        // The store fills in the user id on this object, and the same object is returned, so tests
        // can read the id or change the row later.
        server.store().users.insert(user);
        return user;
    }

    /** Signs in as the app does: the server's key, the login, the user kept in AccountManager. */
    protected void signIn(String account, String password) throws Exception {
        // The key is fetched first because the password is encrypted with it; it is also saved
        // under "CryptKey" for the app's later requests.
        String key = JsonUtils.getJsonString(HttpUtil.get(new TaskEntity(AppConstants.SERVER_URL + "/app/user/queryCryptKey.do")), "result");
        CryptUtil.setKey(key);
        PrefUtil.putString(app(), "CryptKey", key);
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", CryptUtil.encrypt(password));
        String reply = HttpUtil.post(new TaskEntity(), AppConstants.SERVER_URL + "/app/user/login.do", JsonUtils.toJson2(params));
        JSONObject result = new JSONObject(reply).getJSONObject("result");
        UserInfo user = new UserInfo();
        user.setUserId(String.valueOf(result.getInt("userId")));
        user.setAccount(account);
        user.setNickname(result.optString("nickname"));
        // AccountManager is initialised before the id and the user are set on it.
        AccountManager.getInstance().init(app());
        AccountManager.getInstance().setAccountId(result.getInt("userId"));
        AccountManager.getInstance().setUserInfo(user);
    }

    protected List<String> receivedPaths() {
        // Copied fresh on each call, in the store's order, so a poll sees requests that arrived
        // since its last call.
        List<String> paths = new ArrayList<>();
        for (backend.Store.Received request : server.store().received()) {
            paths.add(request.path);
        }
        return paths;
    }
}
