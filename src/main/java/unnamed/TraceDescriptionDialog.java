package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

/**
 * The words of a shared trace: shares the captured screen with them; when the dialog goes away
 * the live map comes back in place of its shot.
 */
public class TraceDescriptionDialog extends TextInputDialog {
    private final MyTraceActivity activity;

    public TraceDescriptionDialog(MyTraceActivity context, MyTraceActivity activity, Bitmap screenshot) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onText(String text) {
        activity.uploadTrace(text);
    }

    @Override
    protected void onClosed() {
        // Hides the shot that TraceScreenShotListener laid over the map.
        MyTraceActivity.getMapImageView(activity).setVisibility(View.GONE);
        MyTraceActivity.getMapView(activity).setVisibility(View.VISIBLE);
        // Runs on every close, confirmed or not, so the live map always comes back after a
        // capture.
        MyTraceActivity.getMapView(activity).onResume();
    }
}
