/*
 * Each tap reads the shop and the licence adapter from the activity afresh; the add cell starts
 * the picker for a result under request code 100, while any other cell asks in a confirm dialog
 * and, only on confirm, removes that picture from the shop's licence list.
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
 * A tap in the older new-shop form's licence grid: the add cell opens the picker for the licence
 * pictures still missing (type 8, three in all); a picture, once confirmed, leaves the shop.
 */
public class LicenseItemClickListener implements AdapterView.OnItemClickListener {
    private final BuildBikeShopActivity activity;

    public LicenseItemClickListener(BuildBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final NewBikeShopEntity shop = BuildBikeShopActivity.getShop(activity);
        final PhotoAdapter adapter = BuildBikeShopActivity.getLicenseAdapter(activity);
        if (adapter.isAddCell(position)) {
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("type", 8);
            // A null list counts as no pictures: with one licence already present, 3 - 1 = 2 may
            // still be picked.
            intent.putExtra("surplus_count", 3 - (shop.getDzxx() == null ? 0 : shop.getDzxx().size()));
            activity.startActivityForResult(intent, 100);
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show("删除图片", "是否删除这张图片？", "删除");
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ArrayList<String> licences = shop.getDzxx();
                // The tapped position is used directly as the index into the shop's licence list.
                licences.remove(position);
                // The shortened list is handed back so the grid redraws without that picture.
                adapter.setData(licences);
            }
        });
    }
}
