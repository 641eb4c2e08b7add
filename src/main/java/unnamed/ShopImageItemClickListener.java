/*
 * Taps in the new-shop picture grid go either to the photo picker, started for a result with
 * request code 100, or to a delete confirmation that edits the shop's own picture list and then
 * refreshes the grid.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.bikeShop.NewBikeShopEntity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;

import java.util.ArrayList;

/**
 * A tap in the older new-shop form's picture grid: the add cell opens the picker for the pictures
 * still allowed (type 7, six in all); a picture, once confirmed, leaves the shop.
 */
public class ShopImageItemClickListener implements AdapterView.OnItemClickListener {
    private final BuildBikeShopActivity activity;

    public ShopImageItemClickListener(BuildBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final NewBikeShopEntity shop = BuildBikeShopActivity.getShop(activity);
        final PhotoAdapter adapter = BuildBikeShopActivity.getImageAdapter(activity);
        if (adapter.isAddCell(position)) {
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("type", 7);
            // The picker gets the count still free: with four pictures already, 6 - 4 gives 2, and
            // a shop without a picture list counts as zero.
            intent.putExtra("surplus_count", 6 - (shop.getTp() == null ? 0 : shop.getTp().size()));
            activity.startActivityForResult(intent, 100);
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show("删除图片", "是否删除这张图片？", "删除");
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The tapped position indexes the shop's own list directly, so the grid's order
                // has to match it; the adapter then gets that list back and the counter shows the
                // new size, such as 3张.
                ArrayList<String> pictures = shop.getTp();
                pictures.remove(position);
                adapter.setData(pictures);
                BuildBikeShopActivity.getImageCountView(activity).setText(pictures.size() + "张");
            }
        });
    }
}
