package unnamed;

import android.content.Intent;
import android.view.View;

import com.melravex.bicycle.view.login.GuideActivity;
import com.melravex.bicycle.view.login.RegActivity;

/**
 * The close button on the older guide's last page: the guide ends and the login screen opens.
 */
public class CloseClickListener implements View.OnClickListener {
    private final GuideActivity activity;

    public CloseClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent login = new Intent(activity, RegActivity.class);
        login.putExtra("isLoadAnim", true);
        activity.startActivity(login);
        // Finishing keeps the guide off the back stack, so back from login does not reopen it.
        activity.finish();
    }
}
