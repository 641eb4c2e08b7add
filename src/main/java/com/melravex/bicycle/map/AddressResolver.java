/*
 * Turns coordinates into a formatted address and an address string into coordinates through one
 * AMap GeocodeSearch, with this object as its listener. Each lookup is asynchronous. The answer
 * arrives in onRegeocodeSearched or onGeocodeSearched, which fill the single shared LocPoint and
 * hand it to the subclass's onResult, tagged with TYPE_REGEOCODE or TYPE_GEOCODE.
 */
package com.melravex.bicycle.map;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.melravex.bicycle.entity.map.route.LocPoint;

public abstract class AddressResolver implements GeocodeSearch.OnGeocodeSearchListener {
    public static final int TYPE_REGEOCODE = 1;
    public static final int TYPE_GEOCODE = 2;
    private GeocodeSearch geocodeSearch;
    /**
     * Every lookup writes into this one object and every onResult call receives it, so a later
     * lookup changes the same instance a subclass was given.
     */
    private LocPoint locPoint;

    public AddressResolver(Context context) {
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        locPoint = new LocPoint();
    }

    /**
     * Adopts the caller's point as the shared one, so the address is later set on the caller's own
     * object. 100 is the search radius in meters and "autonavi" the coordinate type of the query.
     */
    public void reverseGeocodeLocPoint(LocPoint point) {
        locPoint = point;
        LatLonPoint latLonPoint = new LatLonPoint(point.getLat(), point.getLng());
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Keeps the current shared point and rewrites only its latitude and longitude, so its old
     * address stays until a result replaces it.
     */
    public void reverseGeocodeLatLng(LatLng latLng) {
        locPoint.setLat(latLng.latitude);
        locPoint.setLng(latLng.longitude);
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    public void geocodeAddress(String address) {
        GeocodeQuery query = new GeocodeQuery(address, "");
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // Only the first candidate is used. A non-zero code, a null result or an empty list
        // reports failure with the point as it stood before the call.
        if (i == 0 && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                && geocodeResult.getGeocodeAddressList().size() > 0) {
            GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
            LatLonPoint latLonPoint = address.getLatLonPoint();
            locPoint.setLat(latLonPoint.getLatitude());
            locPoint.setLng(latLonPoint.getLongitude());
            locPoint.setAddress(address.getFormatAddress());
            onResult(TYPE_GEOCODE, true, locPoint);
        } else {
            onResult(TYPE_GEOCODE, false, locPoint);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Code 0 counts as success; on failure the point keeps its coordinates and any earlier
        // address.
        if (i == 0) {
            locPoint.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
            onResult(TYPE_REGEOCODE, true, locPoint);
        } else {
            onResult(TYPE_REGEOCODE, false, locPoint);
        }
    }

    public abstract void onResult(int type, boolean success, LocPoint point);
}
