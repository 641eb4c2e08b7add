/*
 * Works out the crop rectangle in bitmap pixels and puts a HighlightView with it on the crop image
 * view. The window is stored in cropWindow, which the confirm button checks before cropping. With
 * no bitmap, or when the screen is closing, no window is made.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melravex.bicycle.view.customView.crop.CropImage;
import com.melravex.bicycle.view.customView.crop.CropImageView;

/**
 * Puts the crop window on the image (main thread): centred, four fifths of the shorter side, and
 * of the asked aspect ratio when aspectX and aspectY are both given.
 */
public class CropInitRunnable implements Runnable {
    private final CropImage cropImage;

    public CropInitRunnable(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void run() {
        Bitmap bitmap = CropImage.getSourceBitmap(cropImage);
        if (bitmap == null || cropImage.isFinishing()) {
            return;
        }
        CropImageView imageView = CropImage.getCropImageView(cropImage);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int aspectX = CropImage.getAspectX(cropImage);
        int aspectY = CropImage.getAspectY(cropImage);
        boolean keepAspect = aspectX != 0 && aspectY != 0;

        // The base side is four fifths of the shorter side: for a 1000×800 bitmap, 800*4/5f gives
        // 640.
        float cropWidth = Math.min(width, height) * 4 / 5f;
        float cropHeight = cropWidth;
        // The longer aspect side keeps the base length and the other side shrinks. With 16:9 the
        // height becomes 640*9/16 = 360; with 3:4 the width becomes 640*3/4 = 480. Neither side
        // ever exceeds the base.
        if (keepAspect) {
            if (aspectX > aspectY) {
                cropHeight = cropWidth * aspectY / aspectX;
            } else {
                cropWidth = cropHeight * aspectX / aspectY;
            }
        }
        // Centring the 640×360 window in 1000×800 gives left 180 and top 220.
        float left = (width - cropWidth) / 2;
        float top = (height - cropHeight) / 2;

        HighlightView window = new HighlightView(imageView);
        // The image bounds are the whole bitmap, and the last argument keeps the aspect ratio when
        // the window is resized.
        window.setup(imageView.getImageMatrix(), new Rect(0, 0, width, height),
                new RectF(left, top, left + cropWidth, top + cropHeight), keepAspect);
        window.focused = true;
        imageView.addHighlightView(window);
        // Set last, so cropWindow is non-null only once the window is on the view.
        cropImage.cropWindow = window;
    }
}
