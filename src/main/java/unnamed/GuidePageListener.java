/*
 * Passes only the page-selected event to the guide screen, with the new page index; scroll
 * progress and scroll-state changes are ignored.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.melravex.bicycle.view.login.GuideActivity;

/**
 * Marks the dot of the older guide's page the user turned to.
 */
public class GuidePageListener implements ViewPager.OnPageChangeListener {
    private final GuideActivity activity;

    public GuidePageListener(GuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty, so the dot moves only when a page is selected, not while the user drags.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        GuideActivity.selectPage(activity, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
