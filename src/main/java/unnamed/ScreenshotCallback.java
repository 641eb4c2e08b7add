package unnamed;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.melravex.bicycle.view.personal.line.NaviLineActivity;

import java.util.ArrayList;

/**
 * The route planner's map screenshot: saved as a picture (the planner deletes it when it closes),
 * then uploaded to the file store on a worker thread; the planner's handler hears message 201 with
 * the stored name (null when saving or uploading failed).
 */
public class ScreenshotCallback implements AMap.OnMapScreenShotListener {
    private static final int SCREENSHOT = 201;

    private final NaviLineActivity activity;

    public ScreenshotCallback(NaviLineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // A null bitmap, or a save that fails, leaves path null; the message still goes out, with
        // a null name.
        final String path = bitmap == null ? null : UserInfoUtils.saveBitmap(bitmap);
        // Handed over even when null, so the planner knows which picture to delete when it closes.
        NaviLineActivity.setScreenshotPath(activity, path);
        // Uploading blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = null;
                if (path != null) {
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(path);
                    ArrayList<String> stored = ServerReplies.upload(paths);
                    // Only one file was sent, so only the first stored name is used.
                    name = stored == null || stored.isEmpty() ? null : stored.get(0);
                }
                // Sent whatever happened, so the planner always hears back once for each
                // screenshot.
                NaviLineActivity.getHandler(activity).obtainMessage(SCREENSHOT, name).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        // The map gives the same shot to both callbacks; it is used once, above.
    }
}
