// Stand-in for the AMap SDK's location client: delivers fixes from Android's LocationManager as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Listens to the GPS and network providers: the newest last known fix is delivered at start, then
 * each update, on the main thread; with the once option the client stops after the first. A refused
 * permission is delivered as a failed fix (error code 12).
 */
public class AMapLocationClient {
    /** Error code of a fix refused for lack of location permission. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option.copy();
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location newest = null;
        try {
            List<String> available = manager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (!available.contains(provider)) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                // Updates are asked for with no minimum time or distance, so any interval set in
                // the option plays no part in this stub, unlike AMap, which locates at the
                // option's interval.
                manager.requestLocationUpdates(provider, 0L, 0f, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopLocation();
            final AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_PERMISSION);
            handler.post(() -> {
                if (listener != null) {
                    listener.onLocationChanged(failed);
                }
            });
            return;
        }
        if (newest != null) {
            final AMapLocation first = new AMapLocation(newest);
            handler.post(() -> deliver(first));
        }
    }

    private void deliver(AMapLocation location) {
        if (!started) {
            return;
        }
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacksAndMessages(null);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(systemListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
