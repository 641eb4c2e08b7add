/*
 * Each message first closes the progress dialog, unless the screen is finishing, and then acts on
 * its code. A message with any other code only closes the dialog. Found pictures and groups are
 * added into the activity's own collections, not swapped in, so a second LOAD_DONE adds to what is
 * already there.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.dialog.PhotoFolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The older picture picker's results of the scan (ImageScanThread): the pictures fill the grid
 * and their folders the folder list; with none, or a failed scan, the user is told.
 */
public class PhotoHandler extends Handler {
    /**
     * For LOAD_DONE, msg.obj must be an Object[] whose [0] is the list of picture paths and whose
     * [1] is the map from folder to its paths.
     */
    static final int LOAD_DONE = 1;
    static final int LOAD_FAILED = 2;

    private final PhotoActivity activity;

    public PhotoHandler(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // On a closing screen nothing is touched: no dialog, no toast, no adapter update.
        if (activity.isFinishing()) {
            return;
        }
        PhotoActivity.callDismissProgressDialog(activity);
        switch (msg.what) {
            case LOAD_DONE:
                Object[] found = (Object[]) msg.obj;
                PhotoActivity.getTotalPicUrls(activity).addAll((ArrayList<String>) found[0]);
                HashMap<String, ArrayList<String>> groups = PhotoActivity.getImgGroup(activity);
                groups.putAll((HashMap<String, ArrayList<String>>) found[1]);
                ArrayList<PhotoFolder> folders = PhotoActivity.callInitFolder(activity, groups);
                // A null from callInitFolder means no folders; an empty list takes its place, so
                // the activity and the folder adapter still get a list.
                if (folders == null) {
                    Toast.makeText(activity, "没有图片，拍一张吧！", Toast.LENGTH_SHORT).show();
                    folders = new ArrayList<PhotoFolder>();
                }
                PhotoActivity.setFolders(activity, folders);
                PhotoActivity.getGroupAdapter(activity).setFolders(folders);
                // The picture grid is redrawn once the full path list has been filled.
                PhotoActivity.getPhotoAdapter(activity).notifyDataSetChanged();
                break;
            case LOAD_FAILED:
                Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
