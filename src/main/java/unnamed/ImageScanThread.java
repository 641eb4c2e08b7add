package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melravex.bicycle.view.customView.photo.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds the phone's pictures (JPEG and PNG, newest first) for the older picture picker: every
 * picture goes into the list of all pictures and into its folder's group (keyed by the folder's
 * path); the picker's handler then hears that the scan is done (or failed).
 */
public class ImageScanThread extends Thread {
    private final PhotoActivity activity;

    public ImageScanThread(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<String> all = new ArrayList<String>();
        HashMap<String, ArrayList<String>> groups = new HashMap<String, ArrayList<String>>();
        Cursor cursor = null;
        try {
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Only JPEG and PNG are listed, newest added first. The two MIME types are bound as
            // query arguments.
            cursor = activity.getContentResolver().query(images, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[] {"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor ends the loop, and the scan reports done with empty lists.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // A path with no parent throws here, and the catch then reports the whole scan as
                // failed.
                String folder = new File(path).getParentFile().getAbsolutePath();
                all.add(path);
                if (!groups.containsKey(folder)) {
                    groups.put(folder, new ArrayList<String>());
                }
                // Each folder's list keeps the cursor's order, so it is newest first too.
                groups.get(folder).add(path);
            }
        } catch (Exception e) {
            // On any failure the partial lists are dropped and only LOAD_FAILED is sent. The
            // finally block still closes the cursor.
            PhotoActivity.getHandler(activity).sendEmptyMessage(PhotoHandler.LOAD_FAILED);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is sent only after the cursor is closed. obj holds {all, groups} in that order, and
        // the handler must unpack it the same way.
        PhotoActivity.getHandler(activity).obtainMessage(PhotoHandler.LOAD_DONE, new Object[] {all, groups})
                .sendToTarget();
    }
}
