package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melravex.bicycle.view.customView.photo.PhotoActivity;

import java.util.ArrayList;

/**
 * A tap on a picture of the older picker: picks it, or unpicks a picked one; no more than the
 * caller still allows can be picked.
 */
public class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    private final PhotoActivity activity;

    public PhotoItemClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the picture's path.
        String path = (String) parent.getItemAtPosition(position);
        ArrayList<String> picked = PhotoActivity.getPickPics(activity);
        // A second tap on a picked path unpicks it, matched by equals.
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() < PhotoActivity.getSycount(activity)) {
            picked.add(path);
        } else {
            Toast.makeText(activity, "最多只能选择" + PhotoActivity.getSycount(activity) + "张图片",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        PhotoActivity.getPhotoAdapter(activity).notifyDataSetChanged();
        PhotoActivity.callRefreshButton(activity);
    }
}
