package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.square.bikeShop.AroundBikeShopActivity;

/**
 * The load-more footer of the older nearby-shop list: asks for the next shops around the user.
 */
public class ShopListFooterHelper extends ListFooterHelper {
    private final AroundBikeShopActivity activity;

    public ShopListFooterHelper(Context context, AroundBikeShopActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // The footer shows loading before the request goes out.
        showLoadMore(true, "正在加载…");
        // Longitude goes first, as in the first request made by ShopLocationTracker.
        AroundBikeShopActivity.getShopRequest(activity).requestMoreShops(AroundBikeShopActivity.getLongitude(activity),
                AroundBikeShopActivity.getLatitude(activity));
    }
}
