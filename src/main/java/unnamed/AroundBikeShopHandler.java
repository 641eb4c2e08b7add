package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.view.square.bikeShop.AroundBikeShopActivity;

/**
 * The older nearby-shop screen's results (101, from BikeShopLoader): the shops found fill the list
 * and the map; a failure is told in the list's footer.
 */
public class AroundBikeShopHandler extends Handler {
    private static final int AROUND = 101;

    private final AroundBikeShopActivity activity;

    public AroundBikeShopHandler(AroundBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != AROUND || activity.isFinishing()) {
            return;
        }
        // The loading view goes and the first load counts as done whatever the outcome.
        AroundBikeShopActivity.dismissLoadingFor(activity);
        AroundBikeShopActivity.setInitialLoad(activity, false);
        if (msg.arg1 == -1) {
            // On a failure the map and list keep what they showed; only the footer tells the user.
            AroundBikeShopActivity.getTipHelper(activity).showMessage("车店加载失败");
        } else {
            AroundBikeShopActivity.refreshMarkers(activity);
        }
    }
}
