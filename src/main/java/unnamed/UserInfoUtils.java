package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.melravex.bicycle.util.ImageLoader;

import java.io.File;

/**
 * Helpers of the older screens for a user's pictures: file store paths, screenshots and saved
 * images, folders, drawables and the gender mark beside a nickname.
 */
public class UserInfoUtils {

    /**
     * The file store path of a stored image, to follow ".../v1/tfs/". size picks a variant of the
     * image (0 the original); the file store keeps one copy of each image, so every size is that.
     */
    public static String getImagePath(String key, int size) {
        // The key itself is the path, whatever the size.
        return key;
    }

    public static String buildImagePath(String key, int size) {
        return getImagePath(key, size);
    }

    public static String formatPath(String key, int size) {
        return getImagePath(key, size);
    }

    public static String formatUri(String key, int size) {
        return getImagePath(key, size);
    }

    public static String getPicKey(String key, int size) {
        return getImagePath(key, size);
    }

    public static String getTfsPath(String key, int size) {
        return getImagePath(key, size);
    }

    /** The activity's whole window as drawn now. */
    public static Bitmap captureScreen(Activity activity) {
        return ImageLoader.captureScreen(activity);
    }

    public static Bitmap captureBitmap(Activity activity) {
        return captureScreen(activity);
    }

    /** Saves the bitmap as a JPEG in the image folder; its path, or null if saving failed. */
    public static String saveBitmap(Bitmap bitmap) {
        return ImageLoader.saveBitmap(bitmap, 100);
    }

    public static String savePhoto(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    /** Writes image bytes to a new .jpg in the saves folder; null if writing failed. */
    public static File saveImage(byte[] bytes) {
        return ImageLoader.saveToFile(bytes);
    }

    /** The named folder in the app folder, created if missing. */
    public static String getDirectory(String name) {
        File dir = new File(ImageLoader.getSavePath(), name);
        // A failing mkdirs is not reported; the path is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The drawable with its bounds set, as setCompoundDrawables needs. */
    public static Drawable getDrawable(Context context, int resId) {
        return ImageLoader.getDrawable(context, resId);
    }

    /** Puts the gender mark at the right of the nickname: 0 male (blue ♂), 1 female (pink ♀). */
    public static void setGenderIcon(Context context, int gender, TextView nicknameView) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(nicknameView.getTextSize());
        // Any gender other than 1 gets the male mark and blue.
        paint.setColor(gender == 1 ? Color.rgb(255, 105, 150) : Color.rgb(44, 157, 253));
        String mark = gender == 1 ? "\u2640" : "\u2642";
        // At least 1 pixel each way, as createBitmap rejects a zero width or height.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(mark)));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline sits at -ascent, so the mark's top meets the bitmap's top; e.g. ascent -28
        // puts the baseline 28 pixels down.
        new Canvas(bitmap).drawText(mark, 0, -metrics.ascent, paint);
        Drawable icon = new BitmapDrawable(context.getResources(), bitmap);
        // setCompoundDrawables draws nothing without bounds; here they match the bitmap.
        icon.setBounds(0, 0, width, height);
        nicknameView.setCompoundDrawables(null, null, icon, null);
    }
}
