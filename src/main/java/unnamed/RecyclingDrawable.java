package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the image views showing it (RecyclingImageView marks it in use
 * and not in use) and recycles its bitmap once no view shows it any more.
 */
public class RecyclingDrawable extends BitmapDrawable {

    private int displayCount;
    /**
     * This stays true once the drawable was shown, so a drawable never shown is not recycled even
     * at a count of 0.
     */
    private boolean displayed;

    public RecyclingDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                displayCount++;
                displayed = true;
            } else {
                displayCount--;
            }
        }
        // This is checked after every change. A count at or below 0 recycles the bitmap, once
        // only.
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        if (displayCount <= 0 && displayed && getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
    }
}
