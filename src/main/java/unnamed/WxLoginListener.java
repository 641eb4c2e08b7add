package unnamed;

import android.view.View;

import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older login screen's WeChat button: signs in with a WeChat account.
 */
public class WxLoginListener implements View.OnClickListener {
    private final RegActivity activity;

    public WxLoginListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This button passes code 2 to the helper; the Weibo button passes 3.
        RegActivity.getThirdLoginHelper(activity).login(2);
    }
}
