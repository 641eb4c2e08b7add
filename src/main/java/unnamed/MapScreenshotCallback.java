/*
 * Opens the share dialog with the track's name and the map screenshot.
 */
package unnamed;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.melravex.bicycle.view.record.TrackBikeActivity;

/**
 * The older bike-following map's screenshot: shared through the share choice.
 */
public class MapScreenshotCallback implements AMap.OnMapScreenShotListener {
    private final TrackBikeActivity activity;

    public MapScreenshotCallback(TrackBikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // Nothing is shared if there is no bitmap or the screen is closing.
        if (bitmap == null || activity.isFinishing()) {
            return;
        }
        ShareDialog share = new ShareDialog(activity);
        share.setShareContent(TrackBikeActivity.getTrackName(activity), bitmap, null);
        share.show();
    }

    /**
     * The variant with a status does nothing, so sharing happens only through the one-argument
     * callback.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
    }
}
