package unnamed;

import android.view.View;

import com.melravex.bicycle.view.square.AroundSearchActivity;

/**
 * The back button of the older nearby screen: closes it.
 */
public class AroundBackClickListener implements View.OnClickListener {
    private final AroundSearchActivity activity;

    public AroundBackClickListener(AroundSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing returns to the screen that opened this one.
        activity.finish();
    }
}
