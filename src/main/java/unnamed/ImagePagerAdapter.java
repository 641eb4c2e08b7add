package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.view.SkimImagesActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The pages of the older image viewer, one picture each: a file on this phone, a web address,
 * or else the name of a file in the file store. A long press offers to save the picture.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final SkimImagesActivity activity;
    private final ArrayList<String> paths;

    public ImagePagerAdapter(SkimImagesActivity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made per page, and that view is also the page's key for destroyItem.
        ImageView page = new ImageView(activity);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.showSaveDialog();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        ImageLoader.getInstance().displayImage(url(paths.get(position)), page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    static String url(String path) {
        // Web and file URLs pass through unchanged.
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
            return path;
        }
        if (new File(path).isFile()) {
            return "file://" + path;
        }
        // Anything else, including a path to a missing file, is taken as a file store name and
        // appended to its base URL.
        return AppConstants.TFS_UPLOAD_URL + path;
    }
}
