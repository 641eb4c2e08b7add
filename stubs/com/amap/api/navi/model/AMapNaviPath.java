// Stand-in for the AMap navigation SDK's planned path: the given points in order and the length computed along them.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength) {
        this.coordList = new ArrayList<>(coordList);
        this.allLength = allLength;
    }

    /** Total length in metres. */
    public int getAllLength() {
        return allLength;
    }

    /** The path's points in order. */
    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    /** The path's last point, the destination. */
    public NaviLatLng getEndPoint() {
        return coordList.get(coordList.size() - 1);
    }
}
