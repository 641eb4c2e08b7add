package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.register.LoginHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The older login screen's account requests: register, log in, and log in with a third-party
 * account. Each runs on its own thread; passwords go out encrypted with the server's key (asked
 * for first when none is kept), as the current program sends them. The result comes to the
 * handler as a message: what REGISTER, LOGIN or THIRD_LOGIN, arg1 0 for success or -1 for a
 * failure, obj the account and password (String[2]) and, after a login, the user the server
 * answered (String[3], its JSON) - or the server's message after a failure.
 */
public class AccountManager {
    public static final int REGISTER = 1;
    public static final int LOGIN = 2;
    public static final int THIRD_LOGIN = 3;

    /**
     * Volatile so that the worker threads see the null that destroy writes.
     */
    private volatile Handler handler;

    public AccountManager(Handler handler) {
        this.handler = handler;
    }

    /** An account (e-mail address) with its password, nickname and city. */
    public void register(String account, String password, String nickname, String city) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("nickname", nickname);
        params.put("city", city);
        send(REGISTER, "/app/user/registerByEmail.do", params, account, password);
    }

    public void login(String account, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("deviceName", Build.MANUFACTURER);
        params.put("deviceMac", LoginHelper.getDeviceMac(ApplicationData.instance));
        params.put("gpsLong", 0);
        params.put("gpsLat", 0);
        params.put("deviceSystem", "3");
        send(LOGIN, "/app/user/login.do", params, account, password);
    }

    /**
     * A user of the platform (1 QQ, 2 WeChat, 3 Weibo), whose user id serves as the password;
     * the first time the server makes the account given for that user, with the nickname.
     */
    public void thirdLogin(int type, String uid, String nickname, String account) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thirdType", type);
        params.put("account", account);
        params.put("nickname", nickname);
        send(THIRD_LOGIN, "/app/user/thirdLogin.do", params, account, uid);
    }

    /** Replies that arrive from now on are dropped. */
    public void destroy() {
        handler = null;
    }

    private void send(final int what, final String path, final HashMap<String, Object> params,
                      final String account, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object obj;
                // Stays -1 unless the server reports success. An exception also gives -1, with obj
                // null instead of a message.
                int arg1 = -1;
                try {
                    // The key is set before encrypting, because CryptUtil encrypts with the key it
                    // was given last.
                    loadCryptKey();
                    // The password goes into this request's own map on the worker thread,
                    // encrypted, never in plain text.
                    params.put("password", CryptUtil.encrypt(password));
                    String body = HttpUtil.post(new TaskEntity(),
                            AppConstants.SERVER_URL + path, JsonUtils.toJson2(params));
                    JSONObject reply = new JSONObject(body);
                    if (reply.optBoolean("success")) {
                        arg1 = 0;
                        JSONObject user = reply.optJSONObject("result");
                        // The account the server answers takes precedence over the one typed; the
                        // typed one stands in when the server gives none.
                        String login = user != null ? user.optString("account", account) : account;
                        // Without a result object only two strings go out, so a receiver has to
                        // check the array's length before reading the user's JSON.
                        obj = user == null ? new String[] {login, password}
                                : new String[] {login, password, user.toString()};
                    } else {
                        obj = reply.optString("message");
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    obj = null;
                }
                // The handler is read once, so a destroy between the check and the send cannot
                // leave a null to call.
                Handler target = handler;
                if (target != null) {
                    target.obtainMessage(what, arg1, 0, obj).sendToTarget();
                }
            }
        }).start();
    }

    /** The key of the server that passwords are encrypted with: the kept one, or the server's. */
    private static void loadCryptKey() throws Exception {
        Context context = ApplicationData.instance;
        String key = PrefUtil.getString(context, "CryptKey");
        // The server is asked only while no key is stored; after that, the stored key is reused
        // for every request.
        if (TextUtils.isEmpty(key)) {
            String body = HttpUtil.get(new TaskEntity(AppConstants.SERVER_URL + "/app/user/queryCryptKey.do"));
            key = JsonUtils.getJsonString(body, "result");
            PrefUtil.putString(context, "CryptKey", key);
        }
        CryptUtil.setKey(key);
    }
}
