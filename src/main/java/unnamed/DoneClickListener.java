package unnamed;

import android.view.View;
import android.widget.Toast;

import com.melravex.bicycle.view.customView.photo.PhotoActivity;

/**
 * The older picture picker's done button: hands the picked pictures back; with none picked the
 * user is told.
 */
public class DoneClickListener implements View.OnClickListener {
    private final PhotoActivity activity;

    public DoneClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The picked list is read afresh for each use; an empty list returns nothing.
        if (PhotoActivity.getPickPics(activity).isEmpty()) {
            // The user is asked to pick a picture; the screen stays open.
            Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
        } else {
            PhotoActivity.callReturnPics(activity, PhotoActivity.getPickPics(activity));
        }
    }
}
