package unnamed;

import com.melravex.bicycle.view.personal.top.MyTopActivity;

/**
 * The ranking screen's nearby tab: the riders of the user's city.
 */
public class AroundTopFragment extends TopListFragment {

    @Override
    protected int getPeriod(MyTopActivity screen) {
        // Each tab keeps its own period on the screen; this one reads the nearby tab's.
        return screen.aroundPeriod;
    }

    @Override
    protected void setPeriod(MyTopActivity screen, int period) {
        screen.aroundPeriod = period;
    }
}
