/*
 * Handles taps in the feel form's picture grid, fetching the feel entity and the grid adapter from
 * the form on each tap. The add cell launches the picker with the remaining allowance. Any other
 * cell opens a confirm dialog whose button removes that picture, then refreshes the grid and the
 * count label.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.newThings.BuildLogActivity;

import java.util.ArrayList;

/**
 * A tap in the older feel form's picture grid: the add cell opens the picker for the pictures
 * still allowed (six in all); a picture, once confirmed, leaves the feel.
 */
public class ImageItemClickListener implements AdapterView.OnItemClickListener {
    private final BuildLogActivity activity;

    public ImageItemClickListener(BuildLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final NewFeelEntity feel = BuildLogActivity.getEntity(activity);
        final PhotoAdapter adapter = BuildLogActivity.getImgAdapter(activity);
        if (adapter.isAddCell(position)) {
            Intent intent = new Intent(activity, PhotoActivity.class);
            // With 4 pictures already in the feel, surplus_count is 6 - 4 = 2; a null list counts
            // as empty and gives 6.
            intent.putExtra("surplus_count", 6 - (feel.getTp() == null ? 0 : feel.getTp().size()));
            // The picker's reply comes back to the form under request code 100.
            activity.startActivityForResult(intent, 100);
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show("删除图片", "是否删除这张图片？", "删除");
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ArrayList<String> pictures = feel.getTp();
                // Removes by index (the int overload), so the tapped grid position must equal the
                // picture's index in the list.
                pictures.remove(position);
                adapter.setData(pictures);
                // The label shows the remaining count followed by 张; for example, 3 pictures left
                // give 3张.
                BuildLogActivity.getUploadCountView(activity).setText(pictures.size() + "张");
            }
        });
    }
}
