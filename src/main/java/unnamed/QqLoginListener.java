package unnamed;

import android.view.View;

import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older login screen's QQ button: signs in with a QQ account.
 */
public class QqLoginListener implements View.OnClickListener {
    private final RegActivity activity;

    public QqLoginListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 1 is the QQ sign-in, as this button asks.
        RegActivity.getThirdLoginHelper(activity).login(1);
    }
}
