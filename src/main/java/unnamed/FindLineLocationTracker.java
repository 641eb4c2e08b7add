package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.line.FindNaviLineActivity;

/**
 * The line list's location, used while the app knows no city: the first fix with a city makes it
 * the list's (and the app's) city, and the list's first page is asked for.
 */
public class FindLineLocationTracker extends LocationTracker {
    private final FindNaviLineActivity activity;
    private boolean located;

    public FindLineLocationTracker(FindNaviLineActivity context, FindNaviLineActivity activity, AMap map, long interval,
            int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes without a city are skipped, and once one is taken later fixes are ignored, so the
        // first page is asked for only once.
        if (located || activity == null || location == null || ToastUtil.isEmpty(location.getCity())) {
            return;
        }
        located = true;
        // The city is stored app-wide as well as on the list.
        ApplicationData.instance.setAddress(location.getCity());
        FindNaviLineActivity.setCity(activity, location.getCity());
        // Last id 0 asks for the first page.
        FindNaviLineActivity.requestLinesOf(activity, 0);
    }
}
