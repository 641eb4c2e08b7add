package unnamed;

import android.graphics.Bitmap;

import com.melravex.bicycle.view.customView.crop.CropImage;

/** Writes the cropped image to the screen's saved path, off the main thread. */
public class CropSaveRunnable implements Runnable {
    private final CropImage cropImage;
    private final Bitmap bitmap;

    public CropSaveRunnable(CropImage cropImage, Bitmap bitmap) {
        this.cropImage = cropImage;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Writes to the same path that CropResultHandler later returns to the caller.
        CropImage.saveBitmapFor(cropImage, CropImage.getSavedPath(cropImage), bitmap);
    }
}
