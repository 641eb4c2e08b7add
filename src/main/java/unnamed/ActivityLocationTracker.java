package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.square.activity.ActivityListActivity;

/**
 * The user's position for the older activity list when none is known: the first fix (kept as the
 * app's last position) gives the list its point and city, then the first page is asked for; a
 * failed fix shows the empty view.
 */
public class ActivityLocationTracker extends LocationTracker {
    private final ActivityListActivity activity;

    public ActivityLocationTracker(Context context, ActivityListActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stopping on the first callback means only one fix is used and the list loads once.
        stop();
        // On a failed fix nothing is stored; the progress goes and the empty view tells the user
        // to check the location settings.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            ActivityListActivity.dismissProgressFor(activity);
            ActivityListActivity.showEmptyViewOf(activity);
            ActivityListActivity.getErrorView(activity).setMessage("定位失败，请检查定位设置");
            return;
        }
        String city = location.getCity();
        ApplicationData.instance.setLatitude(location.getLatitude());
        ApplicationData.instance.setLongitude(location.getLongitude());
        // The app's last address is the city name of the fix.
        ApplicationData.instance.setAddress(city);
        ActivityListActivity.setLatitude(activity, location.getLatitude());
        ActivityListActivity.setLongitude(activity, location.getLongitude());
        ActivityListActivity.setCurrentCity(activity, city);
        // The current and the default city both start as the fix's city.
        ActivityListActivity.setDefaultCity(activity, city);
        // lastId 0 asks for the newest page.
        ActivityListActivity.loadActivitiesOf(activity, 0);
    }
}
