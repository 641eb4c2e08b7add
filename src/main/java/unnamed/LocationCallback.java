package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.square.mark.MarkListActivity;

/**
 * The user's position for the older landmark list when none is known: the first fix (kept as the
 * app's last position) gives the list its point and city, then the landmarks around it are found;
 * a failed fix shows the empty view.
 */
public class LocationCallback extends LocationTracker {
    private final MarkListActivity activity;

    public LocationCallback(Context context, MarkListActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        stop();
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            MarkListActivity.hideLoadingFor(activity);
            MarkListActivity.showErrorViewFor(activity);
            MarkListActivity.getEmptyView(activity).setMessage("定位失败，请检查定位设置");
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        ApplicationData.instance.setLatitude(latitude);
        ApplicationData.instance.setLongitude(longitude);
        ApplicationData.instance.setAddress(location.getCity());
        MarkListActivity.setLatitude(activity, latitude);
        MarkListActivity.setLongitude(activity, longitude);
        MarkListActivity.setCityName(activity, location.getCity());
        MarkListActivity.getMarkPresenter(activity).setLocation(latitude, longitude);
        MarkListActivity.searchMarkListFor(activity);
    }
}
