/*
 * Adapts the guide's list of prebuilt page views for a ViewPager. Each page's key object is the
 * View itself, added to the container when instantiated and removed when destroyed. The count
 * follows the list's current size.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melravex.bicycle.view.login.GuideActivity;

import java.util.List;

/**
 * The pages of the older guide: the guide's page views, one after another.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final GuideActivity activity;

    public GuidePagerAdapter(GuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Read afresh on each call rather than cached, so the adapter follows the list the screen
     * holds.
     */
    @SuppressWarnings("unchecked")
    private List<View> pages() {
        return GuideActivity.getPageViews(activity);
    }

    @Override
    public int getCount() {
        return pages().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Since instantiateItem returns the page view as its key, a view matches a key only when
        // both are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages().get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
