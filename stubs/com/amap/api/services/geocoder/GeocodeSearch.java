// Stand-in for the AMap search SDK's geocoder over the handed-in places (Place): a reverse geocode answers the nearest place's address (empty when no places are handed in) and a geocode matches each place whose name holds the query's name; results reach the listener set at delivery, on the main thread with code 0, the code its callers check.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    /** The success code the geocode callers compare against. */
    private static final int CODE_SUCCESS = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        Place nearest = Place.nearest(query.getPoint());
        final String address = nearest == null ? "" : nearest.address();
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address)), CODE_SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final List<GeocodeAddress> matches = new ArrayList<>();
        // The query's city is ignored here, whereas the SDK looks only within that city when one
        // is given.
        for (Place place : Place.named(query.getLocationName())) {
            matches.add(new GeocodeAddress(place.address(), place.point));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGeocodeSearched(new GeocodeResult(query, matches), CODE_SUCCESS);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
