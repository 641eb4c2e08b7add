package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.database.UserInfoDao;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.login.RegActivity;

import org.json.JSONObject;

/**
 * The older login screen's results. A registered account logs in at once. After a login (own
 * or third-party) the user becomes the signed-in user of the program, as the current login
 * keeps one (its row in the user table, its id and profile in AccountManager), the account and
 * password are kept for the next visit, and the screen signs in to chat. Once chat is signed
 * in, the user stays logged in (auto-login) and the program's main screen opens.
 */
public class RegHandler extends Handler {
    /** Chat sign-in succeeded or failed (LoginCallback). */
    public static final int CHAT_LOGIN = 4;
    public static final int CHAT_LOGIN_FAILED = 5;

    private final RegActivity activity;

    public RegHandler(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that come once the screen is finishing are ignored.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case AccountManager.REGISTER:
                if (msg.arg1 == 0) {
                    // On success obj holds the account and the password. The password is kept
                    // before logging in with them.
                    String[] login = (String[]) msg.obj;
                    RegActivity.setPassword(activity, login[1]);
                    RegActivity.showLoading(activity, "登录中...");
                    RegActivity.getAccountManager(activity).login(login[0], login[1]);
                } else {
                    RegActivity.showMessage(activity, failure(msg.obj, "注册失败"));
                }
                break;
            case AccountManager.LOGIN:
            case AccountManager.THIRD_LOGIN:
                if (msg.arg1 == 0) {
                    // obj holds the account, the password and the server's reply JSON, in that
                    // order (see signIn).
                    signIn((String[]) msg.obj);
                } else {
                    RegActivity.showMessage(activity, failure(msg.obj, "登录失败"));
                }
                break;
            case CHAT_LOGIN:
                RegActivity.loadContacts(activity);
                // Auto-login is turned on only after chat sign-in succeeds.
                PrefUtil.putBoolean(activity, "autologin", true);
                RegActivity.dismissLoading(activity);
                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing keeps the back key from returning to the login screen.
                activity.finish();
                break;
            case CHAT_LOGIN_FAILED:
                RegActivity.showMessage(activity, "登录失败");
                break;
        }
    }

    private void signIn(String[] login) {
        try {
            String account = login[0];
            String password = login[1];
            JSONObject result = new JSONObject(login[2]);
            // getInt throws when userId is missing. The catch then shows a failed login, and
            // nothing has been saved yet.
            int userId = result.getInt("userId");
            UserInfoDao dao = new UserInfoDao(activity);
            boolean known = dao.existsByUserId(String.valueOf(userId));
            // A known user's row is reused and its fields overwritten. Only a new user is
            // inserted.
            UserInfo user = known ? dao.findByUserId(String.valueOf(userId)) : new UserInfo();
            user.setUserId(String.valueOf(userId));
            user.setAccount(account);
            user.setPasswd(password);
            // optString gives an empty string when a field is missing.
            user.setTelephone(result.optString("telephone"));
            user.setNickname(result.optString("nickname"));
            user.setHeadPhoto(result.optString("headPhoto"));
            if (!known) {
                dao.insert(user);
            }
            com.melravex.bicycle.model.AccountManager accounts = com.melravex.bicycle.model.AccountManager.getInstance();
            accounts.init(activity);
            accounts.setAccountId(userId);
            accounts.saveUserInfo(user);
            PrefsHelper.putString(activity, "account", account);
            PrefsHelper.putString(activity, "password", password);
            // Chat sign-in comes last, after the user is saved. Its outcome comes back as
            // CHAT_LOGIN or CHAT_LOGIN_FAILED.
            RegActivity.loginWithPassword(activity, account, password);
        } catch (Exception e) {
            RegActivity.showMessage(activity, "登录失败");
        }
    }

    private static String failure(Object message, String otherwise) {
        // The server's message is used when it is a non-empty string. Null, an empty string or any
        // other object gives the default.
        return message instanceof String && !((String) message).isEmpty() ? (String) message : otherwise;
    }
}
