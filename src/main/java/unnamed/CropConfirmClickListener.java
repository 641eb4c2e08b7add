package unnamed;

import android.app.ProgressDialog;
import android.view.View;

import com.melravex.bicycle.view.customView.crop.CropImage;

/**
 * The crop screen's confirm button: shows a progress dialog and crops; the dialog stays until
 * CropResultHandler hears that the file is saved.
 */
public class CropConfirmClickListener implements View.OnClickListener {
    private final CropImage cropImage;

    public CropConfirmClickListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        // No crop window yet (still preparing) or a crop already under way: nothing to do.
        if (cropImage.cropWindow == null || CropImage.getProgressDialog(cropImage) != null) {
            return;
        }
        // Not cancelable, so the user cannot leave before the save ends; while the dialog is set,
        // further taps are ignored.
        CropImage.setProgressDialog(cropImage,
                ProgressDialog.show(cropImage, null, "正在保存...", true, false));
        CropImage.triggerCrop(cropImage);
    }
}
