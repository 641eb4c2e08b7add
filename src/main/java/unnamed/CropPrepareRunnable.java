package unnamed;

import com.melravex.bicycle.view.customView.crop.CropImage;

/**
 * Runs off the main thread behind the "preparing" dialog: hands the crop window set-up
 * (cropInitRunnable) to the screen's main-thread handler.
 */
public class CropPrepareRunnable implements Runnable {
    private final CropImage cropImage;

    public CropPrepareRunnable(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void run() {
        // Posted to the main thread because cropInitRunnable adds a view to the image view.
        CropImage.getHandler(cropImage).post(cropImage.cropInitRunnable);
    }
}
