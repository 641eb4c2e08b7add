package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.AroundSearchActivity;

/**
 * The user's position for the older nearby screen when none is known: the first fix (kept as the
 * app's last position) becomes the screen's point, and the map goes there to search around it.
 */
public class AroundLocationTracker extends LocationTracker {
    private final AroundSearchActivity activity;

    public AroundLocationTracker(Context context, AroundSearchActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stopping on the first callback means only one fix is used.
        stop();
        // On a failed fix nothing is stored; loading ends and a toast tells the user.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            AroundSearchActivity.cancelLoadingOf(activity);
            ToastUtil.show(activity, "定位失败");
            return;
        }
        ApplicationData.instance.setLatitude(location.getLatitude());
        ApplicationData.instance.setLongitude(location.getLongitude());
        AroundSearchActivity.setMyPosition(activity, location.getLatitude(), location.getLongitude());
        // The move goes through the handler, which ignores it once the screen is finishing.
        AroundSearchActivity.getHandler(activity).sendEmptyMessage(AroundSearchHandler.POSITION);
    }
}
