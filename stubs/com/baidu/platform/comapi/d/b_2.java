// Stand-in for the Baidu radar engine: builds the request each call would send and keeps the last one; no server is reachable, so none is sent and no answer comes.
package com.baidu.platform.comapi.d;

import com.baidu.mapapi.model.LatLng;

public class b_2 {

    private static b_2 instance;
    private d listener;
    public String lastRequest;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(d l) {
        listener = l;
    }

    // Upload of the user's location and comments.
    public boolean a(String userId, LatLng location, String comments) {
        lastRequest = "upload userid=" + userId
                + "&location=" + (location == null ? "" : location.latitude + "," + location.longitude)
                + "&comments=" + comments;
        return true;
    }

    // Clear of the user's uploaded information.
    public boolean a(String userId) {
        lastRequest = "clear userid=" + userId;
        return true;
    }

    // Nearby search.
    public boolean a(String userId, LatLng center, int radius, int pageIndex, int pageCapacity,
            int sortBy, int order, String timeRange) {
        lastRequest = "nearby userid=" + userId
                + "&center=" + center.latitude + "," + center.longitude
                + "&radius=" + radius + "&page_index=" + pageIndex + "&page_size=" + pageCapacity
                + "&sortby=" + sortBy + "&order=" + order + "&time=" + timeRange;
        return true;
    }

    public void b() {
        listener = null;
    }

    public void d() {
        lastRequest = null;
    }
}
