/*
 * Drives the login screen against the in-process backend server. Each test seeds a user into the
 * server's store and logs in through AccountTestBase's UI helpers. It then checks the app's local
 * state (account id, the autologin preference, the chat login, the stored UserInfo row) and the
 * requests the server recorded. Refusals are told apart by their toast and by counting login
 * requests, which separates checks made in the app from answers made by the server. Renewal is
 * checked by advancing the clock with idle, and a lost session by restarting the server with a
 * fresh store.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.melravex.bicycle.R;
import com.melravex.bicycle.database.UserInfoDao;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.person.info.InfoFragment;
import com.melravex.bicycle.view.register.LoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import backend.BackendServer;
import backend.Store;

/** Log in with account and password; the session's renewal and the error codes it rests on. */
public class LoginTest extends AccountTestBase {

    @Test
    public void logInWithAccountAndPassword() {
        // seedUser returns the user's JSON record; the userId read from it is the id the store
        // assigned.
        JsonObject user = seedUser("13800000001", "13800000001", "secret1", "Rider");
        logIn("13800000001", "secret1");
        int userId = user.get("userId").getAsInt();
        assertEquals(userId, AccountManager.getInstance().getAccountId());
        assertTrue(pref("autologin"));
        // The chat login name is the prefix followed by the numeric id, so id 7 gives "yunqi_7".
        assertEquals("yunqi_" + userId, EMClient.getInstance().getCurrentUser());
        // The local row is looked up by the id as a string; it keeps the account, the password and
        // the nickname.
        UserInfo stored = new UserInfoDao(RuntimeEnvironment.getApplication()).findByUserId(String.valueOf(userId));
        assertEquals("13800000001", stored.getAccount());
        assertEquals("secret1", stored.getPasswd());
        assertEquals("Rider", stored.getNickname());
    }

    @Test
    public void loginIsRefusedWithTheReasonShown() {
        JsonObject locked = seedUser("13800000009", "13800000009", "secret9", "Locked");
        // The test relies on this object being the record the server answers from, since the
        // locked flag set here produces the last refusal below.
        locked.addProperty("locked", true);
        seedUser("13800000001", "13800000001", "secret1", "Rider");
        LoginFragment login = startAtLogin();

        // A 5-digit account and then a 3-character password are refused in the app before any
        // request, which the zero count proves.
        typeLogin(login, "12345", "secret1");
        waitForToast(string(R.string.input_effective_account));
        typeLogin(login, "13800000001", "123");
        waitForToast(string(R.string.input_effective_password));
        assertEquals(0, received("/app/user/login").size());

        // These three reach the server and get one message each: unknown account, wrong password,
        // locked account; hence exactly 3 login requests.
        typeLogin(login, "13800000002", "secret1");
        waitForToast("账号不存在");
        typeLogin(login, "13800000001", "wrong1");
        waitForToast("账号密码错误");
        typeLogin(login, "13800000009", "secret9");
        waitForToast("账号异常，请联系客服");
        assertEquals(3, received("/app/user/login").size());
        // After any refusal the login screen stays up and autologin stays off.
        assertTrue(login.isVisible());
        assertTrue(!pref("autologin"));
    }

    @Test
    public void theSessionIsRenewedOnItsTimer() {
        seedUser("13800000001", "13800000001", "secret1", "Rider");
        logIn("13800000001", "secret1");
        // The idle lets the first login's follow-up work settle, so the baseline count is taken
        // after it.
        idle(1000);
        int logins = received("/app/user/login").size();
        // No renewal after 24 minutes, then exactly one by 26 minutes, so the renewal timer fires
        // in that window after the baseline.
        idle(24 * 60 * 1000);
        assertEquals(logins, received("/app/user/login").size());
        idle(2 * 60 * 1000);
        assertEquals(logins + 1, received("/app/user/login").size());
    }

    /** A server that lost the session answers 010035: the app logs in again by itself. */
    @Test
    public void anExpiredSessionLogsInAgain() throws Exception {
        seedUser("13800000001", "13800000001", "secret1", "Rider");
        HomeFragment home = logIn("13800000001", "secret1");
        idle(1000);
        // A new server starts with an empty store and no session, so the user is seeded again and
        // it listens on the port from SERVER_URL, where the app already sends its requests.
        server.stop();
        server = new BackendServer();
        seedUser("13800000001", "13800000001", "secret1", "Rider");
        server.start(URI.create(com.melravex.bicycle.util.AppConstants.SERVER_URL).getPort());

        click(home, R.id.tv_main_tab_mine);
        MineFragment mine = waitFor(MineFragment.class);
        click(mine, R.id.rl_my_info);
        waitFor(InfoFragment.class);
        waitUntil("the login again", () -> lastIndexOf(server.store().received(), "/app/user/login") >= 0);
        java.util.List<Store.Received> all = server.store().received();
        // The profile query must come before the last login: that order shows the login was the
        // app's answer to the query's reply and not the first login, which went to the old server.
        int query = indexOf(all, "/app/user/query/1/");
        assertTrue("no profile query: " + all, query >= 0);
        int login = lastIndexOf(all, "/app/user/login");
        assertTrue("no login after the expired session: " + all, login > query);
        // The new login sends the stored account, with no typing on the login screen.
        assertTrue(all.get(login).body.contains("\"account\":\"13800000001\""));
    }

    /** A reply with an account code (here 020009, account abnormal) logs the user out. */
    @Test
    public void anAbnormalAccountIsLoggedOut() {
        JsonObject user = seedUser("13800000001", "13800000001", "secret1", "Rider");
        HomeFragment home = logIn("13800000001", "secret1");
        idle(1000);
        // Locked after login, the user's next request gets the account code.
        user.addProperty("locked", true);

        click(home, R.id.tv_main_tab_mine);
        click(waitFor(MineFragment.class), R.id.rl_my_info);
        LoginFragment login = waitFor(LoginFragment.class);
        waitForToast("登录失效，请重新登录！");
        assertTrue(!pref("autologin"));
        assertNull(EMClient.getInstance().getCurrentUser());
        // The login screen is prefilled with the last account and is the only fragment left on the
        // stack.
        assertEquals("13800000001", text(login, R.id.et_login_account));
        assertEquals(1, activity.getFragmentCount());
    }

    /**
     * Returns the index of the first request whose path starts with the prefix, or -1 when none
     * does; matching on a prefix lets "/app/user/query/1/" match whatever follows it.
     */
    private static int indexOf(java.util.List<Store.Received> all, String pathPrefix) {
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).path.startsWith(pathPrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the end, so the latest match wins; -1 means none, which the waitUntil condition
     * above keeps polling on.
     */
    private static int lastIndexOf(java.util.List<Store.Received> all, String pathPrefix) {
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.startsWith(pathPrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves a string resource through the application, so the expected toast follows the app's
     * own text.
     */
    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
