package unnamed;

import android.view.View;

import com.melravex.bicycle.view.SkimImagesActivity;

/**
 * The save button of the older image viewer's dialog: closes it and saves the picture on show.
 */
public class SaveImageClickListener implements View.OnClickListener {
    private final SkimImagesActivity activity;
    private final ConfirmDialog dialog;

    public SaveImageClickListener(SkimImagesActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, so it is not left over the viewer while the picture is saved.
        dialog.dismiss();
        SkimImagesActivity.saveImage(activity);
    }
}
