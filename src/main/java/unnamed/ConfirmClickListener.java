package unnamed;

import android.view.View;

import com.melravex.bicycle.view.live.LiveDetailActivity;

/**
 * The confirm button of the older live screen's dialogs: closes the dialog and asks the server
 * to resume (0), pause (1) or end (2) the live; the screen is busy until the answer comes.
 */
public class ConfirmClickListener implements View.OnClickListener {
    /**
     * Indexed by action, so the order must stay 0 resume, 1 pause, 2 end; any other action throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] REQUESTS = {LiveRequest.RESUME, LiveRequest.PAUSE, LiveRequest.END};

    private final LiveDetailActivity activity;
    private final ConfirmDialog dialog;
    private final int action;

    public ConfirmClickListener(LiveDetailActivity activity, ConfirmDialog dialog, int action) {
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Busy is set before the request goes out, so the screen is busy for the whole wait.
        LiveDetailActivity.setBusy(activity, true);
        activity.getLiveRequest().sendRequest(REQUESTS[action]);
    }
}
