package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * The user's location on an older screen's map. Each fix is shown on the map (the position
 * marker, if one was added, moves to it; the camera follows as the mode says) and then handed to
 * the screen's subclass in onLocationChanged. Modes: 1 centres the map on the first fix after a
 * start; 3 (navigating, recording) keeps it on every fix.
 */
public abstract class LocationTracker implements AMapLocationListener {
    private static final int MODE_LOCATE = 1;

    protected final Context context;
    protected final AMap map;
    private final AMapLocationClient client;
    private long interval = 2000;
    private int mode = MODE_LOCATE;
    private boolean centred;
    private LatLng position;
    private Marker marker;

    public LocationTracker(Context context, AMap map) {
        this.context = context;
        this.map = map;
        client = new AMapLocationClient(context);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                showLocation(location);
                LocationTracker.this.onLocationChanged(location);
            }
        });
    }

    /** Starts locating at once, a fix every interval milliseconds, in the mode. */
    public LocationTracker(Context context, AMap map, long interval, int mode) {
        this(context, map);
        this.interval = interval;
        start(mode);
    }

    /** (Re)starts locating in the mode. */
    public void start(int mode) {
        this.mode = mode;
        client.stopLocation();
        centred = false;
        client.setLocationOption(new AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .setInterval(interval));
        client.startLocation();
    }

    public void setLocationMode(int mode) {
        start(mode);
    }

    public void setRepeatCount(int mode) {
        start(mode);
    }

    /** Starts locating again in the mode it had. */
    public void restart() {
        start(mode);
    }

    /** The time between fixes from the next start on. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setIntervalMillis(long interval) {
        setInterval(interval);
    }

    public void stop() {
        client.stopLocation();
    }

    public void reset() {
        stop();
    }

    /** Stops locating for good. */
    public void release() {
        client.onDestroy();
    }

    /**
     * Puts the position marker, of the image, on the last fix (or the map's centre before the
     * first) in place of the one before; later fixes move it.
     */
    public Marker addDirectionMarker(int iconRes) {
        if (marker != null) {
            marker.remove();
        }
        LatLng at = position != null ? position : map.getCameraPosition().target;
        marker = map.addMarker(new MarkerOptions().position(at)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)).anchor(0.5f, 0.5f));
        return marker;
    }

    public void setIcon(int iconRes) {
        addDirectionMarker(iconRes);
    }

    /** Shows a fix on the map; failed fixes are left out. */
    public void showLocation(AMapLocation location) {
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        position = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker != null) {
            marker.setPosition(position);
        }
        if (mode != MODE_LOCATE || !centred) {
            centred = true;
            map.moveCamera(CameraUpdateFactory.changeLatLng(position));
        }
    }
}
