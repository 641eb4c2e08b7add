package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.maps.AMap;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

/**
 * The trace screen's map screenshot. Opened for a route picture (the "shotcut" extra, from the
 * new activity form), the shot is saved and handed back as the result (type 7, "filePath").
 * Otherwise the shot stands in for the map while the whole screen is captured and the user
 * writes the words to share it with.
 */
public class TraceScreenShotListener implements AMap.OnMapScreenShotListener {
    private static final int ROUTE_PICTURE = 7;

    private final MyTraceActivity activity;

    public TraceScreenShotListener(MyTraceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // With no shot, the screen stays as it was.
        if (bitmap == null) {
            ToastUtil.show(activity, "截屏失败，请重试");
            return;
        }
        // In route-picture mode the saved file goes back to the caller and the trace screen closes
        // without sharing.
        if (MyTraceActivity.isShotcut(activity)) {
            String path = UserInfoUtils.saveBitmap(bitmap);
            // If the save fails the screen stays open, so the user can try again.
            if (path == null) {
                ToastUtil.show(activity, "截屏保存失败，请重试");
                return;
            }
            Intent result = new Intent();
            result.putExtra("type", ROUTE_PICTURE);
            result.putExtra("filePath", path);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            return;
        }
        // The shot covers the live map so the whole-screen capture includes it.
        // TraceDescriptionDialog hides it again on close.
        MyTraceActivity.getMapImageView(activity).setImageBitmap(bitmap);
        MyTraceActivity.getMapImageView(activity).setVisibility(View.VISIBLE);
        MyTraceActivity.callCaptureAndShowDialog(activity);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        // The map gives the same shot to both callbacks; it is used once, above.
    }
}
