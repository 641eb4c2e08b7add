// Stand-in for the AMap SDK's location fix: a copy of an Android location fix, address fields from its extras.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Error code 0 for a fix; address fields are read from the fix's extras (keys "address",
 * "province", "city", "district", "street", "streetNum") and are empty when not set there.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        this.errorCode = LOCATION_SUCCESS;
    }

    /** A failed fix: no coordinates, only the error code. */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return extra("address");
    }

    public String getProvince() {
        return extra("province");
    }

    public String getCity() {
        return extra("city");
    }

    public String getDistrict() {
        return extra("district");
    }

    public String getStreet() {
        return extra("street");
    }

    public String getStreetNum() {
        return extra("streetNum");
    }

    private String extra(String key) {
        Bundle extras = getExtras();
        String value = extras == null ? null : extras.getString(key);
        return value == null ? "" : value;
    }
}
