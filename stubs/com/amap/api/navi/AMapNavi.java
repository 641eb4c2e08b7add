// Stand-in for the AMap navigation SDK's navigator: plans a path through the given points (length computed as great-circle distance), takes GPS fixes from Android's LocationManager and reports through the listener.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One navigator per application. Route results, GPS fixes and navigation events reach the listener on
 * the main thread. Failures carry code 3 for a missing start and 6 for a missing end. While
 * navigating, a fix within {@link #ARRIVAL_RADIUS_METERS} of the path's end reports arrival and ends
 * the navigation.
 */
public class AMapNavi {
    public static final int DrivingDefault = 0;
    public static final int GPSNaviMode = 1;

    private static final int ERROR_START_POINT = 3;
    private static final int ERROR_END_POINT = 6;
    private static final float ARRIVAL_RADIUS_METERS = 20f;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapNaviListener listener;
    private AMapNaviPath naviPath;
    private boolean gpsStarted;
    private boolean navigating;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private AMapNavi(Context context) {
        this.context = context;
    }

    /**
     * The SDK reports onInitNaviSuccess or onInitNaviFailure after setting up its engine; this
     * stub calls neither.
     */
    public static synchronized AMapNavi getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null || instance.context != app) {
            instance = new AMapNavi(app);
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        this.listener = listener;
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from);
        points.add(to);
        return plan(points);
    }

    /** Plans from the first start point through the waypoints to the first end point. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
            int strategy) {
        // strategy is ignored in this stub; the SDK uses it to choose among road routes.
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from == null || from.isEmpty() ? null : from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to == null || to.isEmpty() ? null : to.get(0));
        return plan(points);
    }

    private boolean plan(final List<NaviLatLng> points) {
        final int error = points.get(0) == null ? ERROR_START_POINT
                : points.get(points.size() - 1) == null ? ERROR_END_POINT : 0;
        if (error == 0) {
            for (NaviLatLng point : points) {
                if (point == null) {
                    return false;
                }
            }
        }
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (error != 0) {
                listener.onCalculateRouteFailure(error);
                return;
            }
            // Length is the sum of straight-line distances between consecutive points, whereas the
            // SDK plans along roads.
            double length = 0;
            for (int i = 1; i < points.size(); i++) {
                length += AMapUtils.calculateLineDistance(toLatLng(points.get(i - 1)), toLatLng(points.get(i)));
            }
            naviPath = new AMapNaviPath(points, (int) Math.round(length));
            listener.onCalculateRouteSuccess();
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Starts guidance along the planned path; false when nothing is planned. */
    public boolean startNavi(final int mode) {
        if (naviPath == null) {
            return false;
        }
        navigating = true;
        // mode is only passed on to onStartNavi; this stub sends no guidance text or navigation
        // info, which the SDK reports through the listener while guiding.
        handler.post(() -> {
            if (listener != null) {
                listener.onStartNavi(mode);
            }
        });
        return true;
    }

    public void stopNavi() {
        navigating = false;
    }

    public boolean startGPS() {
        if (gpsStarted) {
            return true;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            return false;
        }
        gpsStarted = true;
        return true;
    }

    public boolean stopGPS() {
        if (gpsStarted) {
            gpsStarted = false;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(gpsListener);
            }
        }
        return true;
    }

    private void onFix(Location location) {
        if (listener == null) {
            return;
        }
        NaviLatLng coord = new NaviLatLng(location.getLatitude(), location.getLongitude());
        listener.onLocationChange(new AMapNaviLocation(coord));
        // Arrival here is only a fix within 20 m of the end point, and waypoints never trigger
        // onArrivedWayPoint, which the SDK reports.
        if (navigating && naviPath != null
                && AMapUtils.calculateLineDistance(toLatLng(coord), toLatLng(naviPath.getEndPoint())) <= ARRIVAL_RADIUS_METERS) {
            navigating = false;
            listener.onArriveDestination();
        }
    }

    /** Stops GPS and guidance and lets go of the listener; the next getInstance makes a new navigator. */
    public void destroy() {
        stopGPS();
        navigating = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private static LatLng toLatLng(NaviLatLng point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
