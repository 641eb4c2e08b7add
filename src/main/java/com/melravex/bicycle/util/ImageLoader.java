package com.melravex.bicycle.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.Target;
import com.melravex.bicycle.model.BicycleApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images: loading into views with Glide, drawables with bounds, screenshots and composed share
 * images, compression of photos before upload, and the folders they are saved in (under the app
 * folder of DebugLog.getStorageDir(), or the app's private files folder when no external storage is
 * mounted).
 */
public class ImageLoader {

    private static final String IMAGE_FOLDER = "images";
    private static final String SAVE_FOLDER = "qd_saves";
    /**
     * JPEG quality for photos compressed for upload; screenshots and share images are saved at
     * 100.
     */
    private static final int UPLOAD_QUALITY = 80;

    // ---- Loading into views ------------------------------------------------------------------

    /**
     * Loads a URL (http or file://) into the view.
     */
    public static void display(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Loads a URL into the view through a bitmap transformation (e.g. rounded corners).
     */
    public static void display(Context context, String url, BitmapTransformation transform, ImageView view) {
        Glide.with(context).load(url).transform(transform).into(view);
    }

    public static void displayImage(Context context, String url, ImageView view) {
        display(context, url, view);
    }

    public static void displayImage(Context context, String url, BitmapTransformation transform, ImageView view) {
        display(context, url, transform, view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        display(context, url, view);
    }

    public static void loadImage(Context context, String url, BitmapTransformation transform, ImageView view) {
        display(context, url, transform, view);
    }

    public static void load(Context context, String url, BitmapTransformation transform, ImageView view) {
        display(context, url, transform, view);
    }

    /**
     * Downloads the image into Glide's disk cache without showing it, so a later load is served
     * from the cache. May be called off the main thread.
     */
    public static void loadImage(Context context, String url) {
        // downloadOnly caches the original image, not a resized copy, so later loads at any size
        // can be served from the cache.
        Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * Loads a drawable resource into the view.
     */
    public static void loadResource(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    // ---- Drawables ---------------------------------------------------------------------------

    /**
     * The drawable with its bounds set to its intrinsic size, as setCompoundDrawables needs.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Without bounds the drawable has a zero-size area, and setCompoundDrawables would draw
        // nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static Drawable getBoundedDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    /**
     * Puts the icon at the right of the text; an id of 0 or less leaves the text without one.
     */
    public static void bindIcon(Context context, int iconResId, TextView textView) {
        if (iconResId > 0) {
            textView.setCompoundDrawables(null, null, getDrawable(context, iconResId), null);
        }
    }

    // ---- Folders -----------------------------------------------------------------------------

    /**
     * The app folder with a trailing slash, for files named by appending to it.
     */
    public static String getSavePath() {
        return baseDir() + "/";
    }

    /**
     * The folder for photos taken or written by the app, created if missing.
     */
    public static String getDirectory() {
        return folder(IMAGE_FOLDER).getAbsolutePath();
    }

    public static String getImageDir() {
        return getDirectory();
    }

    public static String getPhotoDir() {
        return getDirectory();
    }

    private static String baseDir() {
        String dir = DebugLog.getStorageDir();
        // The private files folder already exists and needs no storage permission; its files go
        // away when the app is uninstalled.
        return dir != null ? dir : BicycleApplication.getAppContext().getFilesDir().getAbsolutePath();
    }

    private static File folder(String name) {
        File dir = new File(baseDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ---- Screenshots and share images --------------------------------------------------------

    /**
     * What the view draws, at its laid-out size.
     */
    public static Bitmap getViewBitmap(View view) {
        // Call only after layout. A view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Each call draws into a new bitmap, which then belongs to the caller.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The activity's whole window as drawn now.
     */
    public static Bitmap captureScreen(Activity activity) {
        // The decor view is the root of this window only, so dialogs shown in their own windows do
        // not appear in the capture.
        return getViewBitmap(activity.getWindow().getDecorView());
    }

    /**
     * Saves what the view draws as a JPEG and returns the file path, or null if saving failed.
     */
    public static String captureView(View view) {
        // Quality 100 is the least compression JPEG offers.
        return saveBitmap(getViewBitmap(view), 100);
    }

    /**
     * Saves the bitmap as a JPEG of that quality (0-100) in the image folder and returns the file
     * path, or null if saving failed.
     */
    public static String saveBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        try {
            return writeFile(folder(IMAGE_FOLDER), out.toByteArray()).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Rebuilds the share screen as one image: on a white page as wide as the screen, the map
     * screenshot goes where the map view stands (mapX, mapY) and the data panel right below it,
     * or over the map's lower edge when there is no room left above screenHeight. The page ends
     * below the lower of the two. Returns the saved JPEG's path, or null if saving failed.
     */
    public static String composeShareImage(Context context, Bitmap map, Bitmap data, int mapX, int mapY, int screenHeight) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // e.g. mapY 200, a map 1000 high, a panel 400 high and screenHeight 1400 give dataY =
        // min(1200, 1000) = 1000. The panel then covers the map's last 200 pixels.
        int dataY = Math.min(mapY + map.getHeight(), screenHeight - data.getHeight());
        // With the numbers above the page is max(1200, 1400) = 1400 high.
        int height = Math.max(mapY + map.getHeight(), dataY + data.getHeight());
        // The width comes from the display, so any part of the map beyond the screen's right edge
        // is cut off.
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        // The map is drawn first, so the data panel lies on top wherever the two overlap.
        canvas.drawBitmap(map, mapX, mapY, null);
        canvas.drawBitmap(data, 0, dataY, null);
        String path = saveBitmap(page, 100);
        // Only the page is recycled; map and data still belong to the caller.
        page.recycle();
        return path;
    }

    /**
     * The bitmap as a JPEG of that quality, Base64 encoded on one line, or null if it could not be
     * encoded.
     */
    public static String toBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            return null;
        }
        // NO_WRAP leaves out the line breaks that default Base64 adds every 76 characters, so the
        // result is one JSON-ready string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeBitmap(Bitmap bitmap, int quality) {
        return toBase64(bitmap, quality);
    }

    /**
     * Saves the picture shown in the view to the saves folder and tells the user where it went.
     */
    public static void saveImage(Activity activity, ImageView view) {
        Drawable drawable = view.getDrawable();
        // A BitmapDrawable gives the picture at full resolution. Anything else is captured as the
        // view draws it, at the view's size.
        Bitmap bitmap = drawable instanceof BitmapDrawable
                ? ((BitmapDrawable) drawable).getBitmap() : getViewBitmap(view);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (saveToFile(out.toByteArray()) != null) {
            ToastUtil.showShortToast(activity, "成功保存到../yunqi/qd_saves目录中");
        } else {
            ToastUtil.showShortToast(activity, "保存失败");
        }
    }

    // ---- Decoding and compression ------------------------------------------------------------

    /**
     * Decodes the image file scaled down to fit within maxWidth x maxHeight (aspect kept; smaller
     * images stay as they are), or null if the file is not an image.
     */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or non-image file leaves outWidth and outHeight at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Powers of two first, as the decoder samples cheaply, then an exact scale to the box.
        int sample = 1;
        // Doubles while half the current sampled size still covers the box both ways, so the
        // decode never comes out smaller than the box. e.g. 4000x3000 into 1000x1000 stops at 2,
        // since 3000 / 4 = 750 is below 1000.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example: 2000x1500 decoded gives scale min(0.5, 0.667) = 0.5, so the
        // result is 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a very thin image from rounding a side down to 0, which
        // createScaledBitmap rejects. Filtering smooths the downscale.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The sampled decode is freed straight away; only the scaled copy is returned.
        bitmap.recycle();
        return scaled;
    }

    /**
     * The image file scaled to fit within maxWidth x maxHeight and encoded as a JPEG for upload.
     *
     * @throws IOException if the file cannot be read as an image
     */
    public static ByteArrayOutputStream compress(String path, int maxWidth, int maxHeight) throws IOException {
        Bitmap bitmap = loadBitmap(path, maxWidth, maxHeight);
        if (bitmap == null) {
            // An unreadable image comes out as an IOException, the same as a file error.
            throw new IOException("Not a readable image: " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
        // The JPEG bytes are already in out, so the bitmap can be freed before returning.
        bitmap.recycle();
        return out;
    }

    public static ByteArrayOutputStream compressImage(String path, int maxWidth, int maxHeight) throws IOException {
        return compress(path, maxWidth, maxHeight);
    }

    public static ByteArrayOutputStream compressToStream(String path, int maxWidth, int maxHeight) throws IOException {
        return compress(path, maxWidth, maxHeight);
    }

    public static ByteArrayOutputStream scaleImage(String path, int maxWidth, int maxHeight) throws IOException {
        return compress(path, maxWidth, maxHeight);
    }

    // ---- Writing image bytes -----------------------------------------------------------------

    /**
     * Writes the bytes to a new .jpg in the saves folder; null if writing failed.
     */
    public static File saveToFile(byte[] bytes) {
        try {
            // A failure comes back as null instead of an exception; saveImage checks for that
            // null.
            return writeFile(folder(SAVE_FOLDER), bytes);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bytes to a new .jpg in the image folder.
     */
    public static File saveBytes(byte[] bytes) throws IOException {
        return writeFile(folder(IMAGE_FOLDER), bytes);
    }

    public static File writeToFile(byte[] bytes) throws IOException {
        return saveBytes(bytes);
    }

    public static File writeTempFile(byte[] bytes) throws IOException {
        return saveBytes(bytes);
    }

    /**
     * The file is named after the current time in milliseconds.
     */
    private static File writeFile(File dir, byte[] bytes) throws IOException {
        // Names repeat only when two files are written in the same millisecond, and then the later
        // file replaces the earlier one.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // Creates the file, or truncates one of the same name. The folder must already exist,
        // which folder() ensures.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return file;
    }
}
