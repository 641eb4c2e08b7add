package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melravex.bicycle.view.customView.crop.CropImage;

/**
 * The crop screen's main-thread handler: once the cropped file is saved it closes the screen with
 * RESULT_OK and the file's path in the "data-src" extra.
 */
public class CropResultHandler extends Handler {
    // CropImage.MSG_SAVE_DONE
    private static final int MSG_SAVE_DONE = 0xe102;

    private final CropImage cropImage;

    public CropResultHandler(CropImage cropImage) {
        // Bound to the main looper, so dialog and finish calls run on the UI thread whichever
        // thread sends the message.
        super(Looper.getMainLooper());
        this.cropImage = cropImage;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SAVE_DONE) {
            return;
        }
        ProgressDialog dialog = CropImage.getProgressDialog(cropImage);
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so no closed dialog is kept as the current one.
            CropImage.setProgressDialog(cropImage, null);
        }
        Intent data = new Intent();
        // Callers read the saved path from the "data-src" extra.
        data.putExtra("data-src", CropImage.getSavedPath(cropImage));
        cropImage.setResult(Activity.RESULT_OK, data);
        cropImage.finish();
    }
}
