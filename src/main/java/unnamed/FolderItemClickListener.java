/*
 * Turns a tap in the picker's folder list into either a camera capture or a grid refresh. It reads
 * and writes the picker's state only through PhotoActivity's static accessors: the folder list,
 * the picture groups keyed by a folder's note, the shown list, the picked pictures and the list's
 * open flag.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.dialog.PhotoFolder;

import java.io.File;
import java.util.ArrayList;

/**
 * A tap in the older picture picker's folder list: the camera entry takes a photo (into the
 * picker's photo file, request 200); a folder shows its pictures in the grid, and the list
 * folds away.
 */
public class FolderItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Passed to startActivityForResult so the capture's result comes back to the picker under this
     * code.
     */
    private static final int REQUEST_CAPTURE = 200;

    private final PhotoActivity activity;

    public FolderItemClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the camera entry, so folder rows are shifted by one: row 3 shows folder 2 of
        // getFolders.
        if (position == 0) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full picture to the picker's photo path.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PhotoActivity.getPhotoPath(activity))));
            activity.startActivityForResult(capture, REQUEST_CAPTURE);
            return;
        }
        // The stored index is the raw row, counting the camera row.
        PhotoActivity.setIndex(activity, position);
        PhotoFolder folder = PhotoActivity.getFolders(activity).get(position - 1);
        ArrayList<String> pictures = PhotoActivity.getImgGroup(activity).get(folder.getNote());
        // The shown list is cleared and refilled in place rather than replaced; a folder with no
        // group entry leaves the grid empty.
        ArrayList<String> shown = PhotoActivity.getPics(activity);
        shown.clear();
        if (pictures != null) {
            shown.addAll(pictures);
        }
        PhotoActivity.getPhotoAdapter(activity).updateData(shown, PhotoActivity.getPickPics(activity));
        // Only folds the list when it is open, since the same call also opens it.
        if (PhotoActivity.isGroupListShown(activity)) {
            PhotoActivity.callPickerImageViewClick(activity);
        }
    }
}
