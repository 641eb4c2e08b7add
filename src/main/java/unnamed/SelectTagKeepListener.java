package unnamed;

import android.view.View;

import com.melravex.bicycle.view.newThings.SelectTagActivity;

/**
 * The keep button of the older tag picker: hands the chosen tags back.
 */
public class SelectTagKeepListener implements View.OnClickListener {
    private final SelectTagActivity activity;

    public SelectTagKeepListener(SelectTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Handing the tags back is left wholly to submitTags; this listener does nothing else.
        SelectTagActivity.submitTags(activity);
    }
}
