package unnamed;

import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

/**
 * The trace screen's route helper, kept while the screen is open and released when it closes;
 * the screen plans no routes, so it has no results to hear.
 */
public class TraceCompassHelper extends CompassHelper {

    /**
     * Only the first argument is passed on, as the helper's context.
     */
    public TraceCompassHelper(MyTraceActivity context, MyTraceActivity activity) {
        super(context);
    }
}
