// Stand-in for the AMap SDK's location callback: receives each fix the location client delivers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
