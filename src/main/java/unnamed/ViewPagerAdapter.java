/*
 * Serves a fixed list of ready-made views as pager pages. Each page is its own key object: it is
 * added to the container when the pager asks for it and removed when the pager drops it.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of an older screen's pager, one view each, in the order given.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final ArrayList<View> pages;

    /**
     * context is not used; the list is kept as given.
     */
    public ViewPagerAdapter(Context context, ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A page that already has a parent is not added again, since addView on an attached view
        // throws.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
