package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.MyCollectActivity;

/**
 * The back button of the collections list: closes it.
 */
public class MyCollectBackClickListener implements View.OnClickListener {
    private final MyCollectActivity activity;

    public MyCollectBackClickListener(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing closes the collections list and returns to the screen beneath it.
        activity.finish();
    }
}
