package unnamed;

import android.app.Activity;
import android.view.View;

import com.melravex.bicycle.view.customView.crop.CropImage;

/** The crop screen's cancel button: closes it without a result. */
public class CropBackClickListener implements View.OnClickListener {
    private final CropImage cropImage;

    public CropBackClickListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        // RESULT_CANCELED tells the caller that no file was made and that no data-src extra comes
        // with it.
        cropImage.setResult(Activity.RESULT_CANCELED);
        cropImage.finish();
    }
}
