/*
 * Only a page settling as the selected one matters here; scroll progress and scroll state changes
 * are ignored.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.melravex.bicycle.view.SkimImagesActivity;

/**
 * Keeps the older image viewer's counter on the picture turned to (counted from 1).
 */
public class SkimPageChangeListener implements ViewPager.OnPageChangeListener {
    private final SkimImagesActivity activity;

    public SkimPageChangeListener(SkimImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is kept zero-based in the viewer, and only the counter adds one, so the
        // first page reads 1.
        SkimImagesActivity.setPosition(activity, position);
        SkimImagesActivity.getCurrentImageText(activity).setText(String.valueOf(position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
