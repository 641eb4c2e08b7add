/*
 * Stands in for the phone's photo album: a content provider that Robolectric registers under
 * MediaStore.AUTHORITY. install writes small JPEG files to the app's external files directory and
 * passes their paths to list. list stores the paths in a static list and registers the provider,
 * so MediaStore queries return those files. list must run before the picker queries.
 */
package com.melravex.bicycle.community;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The phone's photo album for the photo picker: real image files, listed by a media provider. */
public class Photos extends ContentProvider {
    /**
     * Static, so the provider instance Robolectric creates reads the paths that the static list
     * method set.
     */
    private static final List<String> paths = new ArrayList<>();

    /** Writes count small JPEG photos to external storage and lists them in the media store. */
    static List<String> install(int count) throws Exception {
        // Marks external storage as mounted before the files are written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> photos = new ArrayList<>();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // Each photo gets a different red value (0, 40, 80 and so on), so no two files are the
            // same image.
            bitmap.eraseColor(Color.rgb(40 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getAbsolutePath());
        }
        list(photos);
        return photos;
    }

    /** Lists the given image files in the media store, in that order. */
    public static void list(List<String> files) {
        // Replaces any earlier album instead of adding to it.
        paths.clear();
        paths.addAll(files);
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores the uri, projection, selection and sort order. It always returns the same three
        // columns, with 1-based ids in list order, so the first path has id 1.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE});
        for (int i = 0; i < paths.size(); i++) {
            cursor.addRow(new Object[]{i + 1, paths.get(i), "image/jpeg"});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Query is the only working operation: getType and insert return null, and delete and
        // update report 0 rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
