package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.login.RegActivity;

/**
 * The end of the settings' log-out, once chat is signed out (whether that worked or not): the
 * server's session is ended on a worker thread, the app no longer logs in by itself (the flag the
 * current program's log-out clears too), the loading dialog closes, and the
 * settings screen gives way to the login screen.
 */
public class ClearDataCallback implements EMCallBack {
    private final Activity activity;
    private final LoadingDialog2 loading;

    public ClearDataCallback(Activity activity, LoadingDialog2 loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public void onSuccess() {
        finishLogout();
    }

    @Override
    public void onError(int code, String error) {
        // An error takes the same path as success, so a failed chat sign-out never keeps the user
        // here.
        finishLogout();
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    private void finishLogout() {
        // The server logout runs on its own thread and is not waited for. The login screen opens
        // whether it succeeds or not, and its errors are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.get(new TaskEntity(AppConstants.SERVER_URL + "/app/user/logout.do"));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }).start();
        // The callback may arrive off the UI thread, so the preference, dialog and screen changes
        // are posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the login screen opens, so the next start does not log in by
                // itself.
                PrefUtil.putBoolean(activity, "autologin", false);
                // The dialog is dismissed only if it is still showing.
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Intent login = new Intent(activity, RegActivity.class);
                login.putExtra("isLoadAnim", true);
                activity.startActivity(login);
                // Finishing keeps the settings off the back stack, so back from login does not
                // return to them.
                activity.finish();
            }
        });
    }
}
