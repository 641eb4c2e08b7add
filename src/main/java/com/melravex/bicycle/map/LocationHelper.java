/*
 * Runs a continuous AMap location client and turns each successful fix into a callback and a
 * cached Position. The constructor builds the client, attaches the listener and applies the
 * options, so startLocation only has to begin updates; stopLocation pauses them and destroyClient
 * frees the client. Each fix goes to the LocationCallback if one is set, otherwise to the
 * subclass's onLocationUpdated. Fixes that carry an address also replace the Position that
 * getPosition returns.
 */
package com.melravex.bicycle.map;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.util.ToastUtil;

import java.util.regex.Pattern;

public abstract class LocationHelper {
    public AMapLocationClientOption clientOption = null;
    public AMapLocationClient locationClient;
    /**
     * Null until the first fix with a non-empty address; after that it holds the latest such fix,
     * not necessarily the latest fix.
     */
    private Position position;
    private LocationCallback callback;

    public LocationHelper(Context context) {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(locationListener);
        configureOption();
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation location) {
            // Fixes with a non-zero error code are dropped without reaching either consumer, and a
            // set callback replaces onLocationUpdated rather than adding to it.
            if (location.getErrorCode() == 0) {
                if (callback != null) {
                    callback.onLocation(location);
                } else {
                    onLocationUpdated(location);
                }
                if (!TextUtils.isEmpty(location.getAddress())) {
                    position = new Position();
                    position.setLat(location.getLatitude());
                    position.setLng(location.getLongitude());
                    position.setCity(pickCity(location.getProvince(), location.getCity()));
                    position.setFuzzyAddress(formatAddress(location, 1));
                    position.setAddress(formatAddress(location, 2));
                    position.setTime(System.currentTimeMillis());
                }
            }
        }
    };

    /**
     * High-accuracy mode, a fix every 1000 ms, repeated rather than once, with address lookup on.
     * The address flag is what fills the city, district and street fields the listener reads.
     */
    private void configureOption() {
        clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setInterval(1000);
        clientOption.setNeedAddress(true);
        clientOption.setOnceLocation(false);
        locationClient.setLocationOption(clientOption);
    }

    public void startLocation() {
        locationClient.startLocation();
    }

    public void stopLocation() {
        locationClient.stopLocation();
    }

    public void destroyClient() {
        locationClient.onDestroy();
    }

    public static String pickCity(String province, String city) {
        if (ToastUtil.isEmpty(province) && ToastUtil.isEmpty(city)) {
            return null;
        }
        String target = ToastUtil.isEmpty(city) ? province : city;
        // The group lists whole suffixes, and only one found at the end of the name is removed.
        return Pattern.compile("(市|特別行政區|地区|盟)\\s*$").matcher(target).replaceAll("").trim();
    }

    public static String formatAddress(AMapLocation location, int level) {
        // Starts from the city, and any level other than 1 or 2 returns the city alone. Each
        // present part is joined with a hyphen, and a street number is cut just after its first 号,
        // so 12号院 becomes 12号.
        StringBuilder temp = new StringBuilder(location.getCity());
        switch (level) {
            case 1:
                if (!ToastUtil.isEmpty(location.getDistrict())) {
                    temp.append("-").append(location.getDistrict());
                }
                break;

            case 2:
                if (!ToastUtil.isEmpty(location.getDistrict())) {
                    temp.append("-").append(location.getDistrict());
                }
                if (!ToastUtil.isEmpty(location.getStreet())) {
                    temp.append("-").append(location.getStreet());
                }
                String streetNum = location.getStreetNum();
                if (!ToastUtil.isEmpty(streetNum)) {
                    if (streetNum.contains("号")) {
                        streetNum = streetNum.substring(0, streetNum.indexOf("号") + 1);
                    }
                    temp.append("-").append(streetNum);
                }
                break;
        }
        return temp.toString();
    }

    /**
     * Drops everything up to and including the first 省, then returns the text before the first
     * suffix found, trying 市, 特別行政區, 地区 and 盟 in that order. For example, 广东省广州市 gives 广州, and a
     * name with none of them gives an empty string.
     */
    public static String trimCityName(String name) {
        if (name.contains("省")) {
            name = name.substring(name.indexOf("省") + 1, name.length());
        }
        if (name.contains("市")) {
            return name.substring(0, name.indexOf("市"));
        } else if (name.contains("特別行政區")) {
            return name.substring(0, name.indexOf("特別行政區"));
        } else if (name.contains("地区")) {
            return name.substring(0, name.indexOf("地区"));
        } else if (name.contains("盟")) {
            return name.substring(0, name.indexOf("盟"));
        }
        return "";
    }

    /**
     * Cuts after whichever contained marker is checked last, not after the earliest one; 广州市天河区
     * has 市 at index 2 and gives 天河区. A name with no marker keeps position 0 and loses its first
     * character. For 地区 the cut falls after 地, so 区 is kept.
     */
    public static String stripCityPrefix(String name) {
        int position = 0;
        if (name.contains("市")) {
            position = name.indexOf("市");
        }
        if (name.contains("特別行政區")) {
            position = name.indexOf("特別行政區");
        }
        if (name.contains("地区")) {
            position = name.indexOf("地区");
        }
        if (name.contains("盟")) {
            position = name.indexOf("盟");
        }
        return name.substring(position + 1);
    }

    public abstract void onLocationUpdated(AMapLocation location);

    public Position getPosition() {
        return position;
    }

    // Other names under which the screens call getPosition and startLocation.
    public Position getLocation() { return getPosition(); }
    public Position getLastPosition() { return getPosition(); }
    public Position getLastLocation() { return getPosition(); }
    public void requestLocation() { startLocation(); }
    public void start() { startLocation(); }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public interface LocationCallback {
        void onLocation(AMapLocation location);
    }
}
