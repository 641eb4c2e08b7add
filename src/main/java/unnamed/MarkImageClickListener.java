/*
 * Pictures come before the add cell, so a grid position is also the picture's index in the
 * landmark's list.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.mark.MarkEntity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.newThings.BuildMarkActivity;

import java.util.ArrayList;

/**
 * A tap in the older landmark form's picture grid: the add cell opens the picker for the pictures
 * still allowed (type 6, six in all); a picture, once confirmed, leaves the landmark.
 */
public class MarkImageClickListener implements AdapterView.OnItemClickListener {
    private final BuildMarkActivity activity;

    public MarkImageClickListener(BuildMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final MarkEntity mark = BuildMarkActivity.getMarkEntity(activity);
        final PhotoAdapter adapter = BuildMarkActivity.getImgAdapter(activity);
        if (adapter.isAddCell(position)) {
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("type", 6);
            // A missing list counts as none. With 2 pictures the picker may add 4 more.
            intent.putExtra("surplus_count", 6 - (mark.getTp() == null ? 0 : mark.getTp().size()));
            // The chosen pictures come back to the form's onActivityResult under request code 100.
            activity.startActivityForResult(intent, 100);
            return;
        }
        // Deleting waits for confirmation, and the listener keeps the tapped position for that.
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show("删除图片", "是否删除这张图片？", "删除");
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ArrayList<String> pictures = mark.getTp();
                // The picture leaves the landmark's own list, so the entity and the grid stay the
                // same.
                pictures.remove(position);
                adapter.setData(pictures);
                // The count label is refreshed as well, for example to "3张" when 4 pictures drop
                // to 3.
                BuildMarkActivity.getUploadCountView(activity).setText(pictures.size() + "张");
            }
        });
    }
}
