package unnamed;

import com.melravex.bicycle.view.login.RegActivity;
import com.umeng.socialize.controller.UMSocialService;

/**
 * How a third-party sign-in of the older login screen ends: with the platform's user the
 * screen logs in to the server under that user (its picture kept for the profile; a new user
 * gets a generated account); a cancel is told.
 */
public class ThirdLoginListener implements UMSocialService.AuthListener {
    private final RegActivity activity;

    public ThirdLoginListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String platform, String uid, String name, String image) {
        // The flag and the picture are set before the server is asked to log in.
        RegActivity.setThirdLogin(activity, true);
        RegActivity.setThirdLoginImage(activity, image);
        RegActivity.showLoading(activity, "登录中...");
        // The type is the one stored by ThirdLoginHelper.login. The random string is for the
        // account a new user gets.
        RegActivity.getAccountManager(activity).thirdLogin(RegActivity.getThirdLoginType(activity), uid, name,
                RegActivity.getRandomString(activity));
    }

    @Override
    public void onCancel(String platform) {
        // A cancel clears the flag, so the screen no longer counts as in a third-party sign-in.
        RegActivity.setThirdLogin(activity, false);
        RegActivity.showMessage(activity, "授权已取消");
    }
}
