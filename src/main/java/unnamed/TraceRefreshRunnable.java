package unnamed;

import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

/**
 * Asks for today's track again, while the trace screen still shows today.
 */
public class TraceRefreshRunnable implements Runnable {
    private final MyTraceActivity activity;

    public TraceRefreshRunnable(MyTraceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The test made when this was posted is made again, since another day may have been picked
        // during the minute.
        if (MyTraceActivity.isNeedsRefresh(activity)
                && MyTraceActivity.getStartDate(activity).equals(MyTraceActivity.getTraceDate(activity))) {
            MyTraceActivity.callRequestTrace(activity);
        }
    }
}
