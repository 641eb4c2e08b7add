package unnamed;

import android.view.View;

import com.melravex.bicycle.view.newThings.SelectTagActivity;

/**
 * The back button of the older tag picker: closes it without handing the tags back.
 */
public class SelectTagBackListener implements View.OnClickListener {
    private final SelectTagActivity activity;

    public SelectTagBackListener(SelectTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No result is set, so the caller gets RESULT_CANCELED and the tags it had stay unchanged.
        activity.finish();
    }
}
