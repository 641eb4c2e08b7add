package unnamed;

import android.view.View;

import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older login screen's Weibo button: signs in with a Weibo account.
 */
public class WbLoginListener implements View.OnClickListener {
    private final RegActivity activity;

    public WbLoginListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This button passes code 3 to the helper; the WeChat button passes 2.
        RegActivity.getThirdLoginHelper(activity).login(3);
    }
}
