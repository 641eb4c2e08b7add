// Stand-in for the AMap navigation SDK's coordinate: a latitude/longitude pair, kept as given.
package com.amap.api.navi.model;

public class NaviLatLng {
    private double latitude;
    private double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "NaviLatLng(" + latitude + "," + longitude + ")";
    }
}
