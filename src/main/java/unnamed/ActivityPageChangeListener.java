package unnamed;

import android.support.v4.view.ViewPager;

import com.melravex.bicycle.view.personal.activity.MyActivityActivity;

/**
 * Swiping the user's activities to a page selects that page's tab (0 joined, 1 started), which
 * loads its list the first time.
 */
public class ActivityPageChangeListener implements ViewPager.OnPageChangeListener {
    private final MyActivityActivity activity;

    public ActivityPageChangeListener(MyActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager's position is taken as the tab index, so the pages must stay in tab order: 0
        // joined, 1 started.
        MyActivityActivity.selectTab(activity, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
