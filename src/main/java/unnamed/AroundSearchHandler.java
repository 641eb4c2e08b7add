package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.view.square.AroundSearchActivity;

/**
 * The older nearby screen's messages, on the main thread: 1 the user's position is known, so the
 * map moves there and the search around it starts; 100 the search's result (arg1 its status: 0
 * new results, -2 nothing new, -1 a failure), which the screen shows.
 */
public class AroundSearchHandler extends Handler {
    static final int POSITION = 1;
    static final int SEARCH = 100;

    private final AroundSearchActivity activity;

    public AroundSearchHandler(AroundSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message is dropped once the screen is finishing.
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == POSITION) {
            AroundSearchActivity.moveToTargetOf(activity);
        } else if (msg.what == SEARCH) {
            // Loading ends before the status is handled, for success, nothing new and failure
            // alike.
            AroundSearchActivity.cancelLoadingOf(activity);
            AroundSearchActivity.handleSearchResultOf(activity, msg.arg1);
        }
    }
}
