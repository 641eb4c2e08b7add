package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;

import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.base.SharePopupWindow;

/**
 * The older screens' share choice: an image (and the page it links to) shared to WeChat or QQ
 * through the app's share popup at the bottom of the screen.
 */
public class ShareDialog {
    private final Activity activity;
    private Bitmap image;
    private String targetUrl;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * What to share: the image and the page a QQ Zone post links to. The share targets show the
     * app's name as the title, so the title is not passed on.
     */
    public void setContent(String title, Bitmap image, String targetUrl) {
        this.image = image;
        this.targetUrl = targetUrl;
    }

    public void setShareContent(String title, Bitmap image, String targetUrl) {
        setContent(title, image, targetUrl);
    }

    /** Saves the image and opens the popup; without an image the targets send nothing. */
    public void show() {
        // Quality 100 is passed to saveBitmap. With no image nothing is saved and the path stays
        // null.
        String imagePath = image == null ? null : ImageLoader.saveBitmap(image, 100);
        // The popup gets an empty string rather than null when no picture was saved.
        SharePopupWindow popup = new SharePopupWindow(activity, imagePath == null ? "" : imagePath, targetUrl);
        // The decor view serves as the anchor. The gravity centres the popup horizontally, with no
        // offset.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void open() {
        show();
    }
}
