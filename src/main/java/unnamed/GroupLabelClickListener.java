package unnamed;

import android.view.View;

import com.melravex.bicycle.view.customView.photo.PhotoActivity;

/**
 * The older picture picker's folder label: shows or folds away the folder list.
 */
public class GroupLabelClickListener implements View.OnClickListener {
    private final PhotoActivity activity;

    public GroupLabelClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Whether the folder list opens or folds is decided by the activity's own handler.
        PhotoActivity.callPickerImageViewClick(activity);
    }
}
