/*
 * Stateless helpers that turn a server JSON reply into location lists and map points, pick a
 * tracking mode from the current device, and derive speed and distance from raw samples. The
 * presenter sends poll replies through parseLocations, isNewLocation and toLatLngs, and speed
 * samples through parseSpeed, computeAverageSpeed and computeDistance; no field is kept between
 * calls.
 */
package com.melravex.bicycle.view.person.ridetime;

import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 骑车数据计算实现 - 纯计算逻辑，无UI和Context依赖
 */
public class RideDataCalculatorImpl implements RideTimeContract.RideDataCalculator {

    @Override
    public List<DevLoc> parseLocations(String json) {
        try {
            String result = JsonUtils.getJsonString(json, "result");
            // An empty result field falls through to the null return.
            if (!ToastUtil.isEmpty(result)) {
                return JsonUtils.getJsonList(result, null, DevLoc.class);
            }
        } catch (JSONException e) {
            CrashReporter.reportException(e);
        }
        // Null covers both an empty result and a JSON error; isNewLocation treats null as no new
        // data.
        return null;
    }

    @Override
    public List<LatLng> toLatLngs(List<DevLoc> locations) {
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        List<LatLng> path = new ArrayList<>();
        for (DevLoc loc : locations) {
            path.add(new LatLng(loc.getLat(), loc.getLng()));
        }
        return path;
    }

    @Override
    public int getDeviceState(DeviceController mgr) {
        if (mgr == null || mgr.getCurrentDevice() == null) {
            return -1;
        }
        // A version-2 device maps to 1 (BLE tracking) and any other current device to 2 (location
        // polling).
        boolean isBleV2 = mgr.isVersion2(mgr.getCurrentDevice());
        return isBleV2 ? 1 : 2;
    }

    @Override
    public boolean isNewLocation(List<DevLoc> locations, DevLoc lastLoc) {
        if (locations == null || locations.isEmpty()) {
            return false;
        }
        // More than one point always counts as new; a single point counts only if its exact
        // coordinates differ from lastLoc, so a repeated lone point is skipped.
        if (lastLoc == null || locations.size() > 1) {
            return true;
        }
        DevLoc latestLoc = locations.get(0);
        return !(latestLoc.getLat() == lastLoc.getLat() && latestLoc.getLng() == lastLoc.getLng());
    }

    @Override
    public float parseSpeed(String speedHex) {
        float currentSpeed = 0;
        try {
            // The first four characters are skipped and the rest is read as hex in tenths: a tail
            // of 00C8 is 200, giving 20.0. The caller only passes 8-character strings, so the
            // substring stays in range.
            String speedStr = speedHex.substring(4, speedHex.length());
            int speed = Integer.parseInt(speedStr, 16);
            // Zero, a negative value or an unparsable tail leaves the speed at 0.
            if (speed > 0) {
                currentSpeed = (float) DistanceFormatter.roundToOneDecimal(speed / 10.0f);
            }
        } catch (NumberFormatException e) {
            CrashReporter.reportException(e);
        }
        return currentSpeed;
    }

    @Override
    public float computeAverageSpeed(double totalSpeed, int count) {
        // With one sample or none, or a non-positive total, the total itself is returned: 45 over
        // 3 samples gives 15.0, but 12 with count 1 gives 12.
        if (totalSpeed > 0 && count > 1) {
            return (float) (totalSpeed / count);
        }
        return (float) totalSpeed;
    }

    @Override
    public float computeDistance(float avgSpeed, int seconds) {
        if (avgSpeed > 0 && seconds > 0) {
            // Speed in km/h times hours: 18 km/h over 600 s gives 18 * 600 / 3600 = 3.0.
            return avgSpeed * (seconds * 1.0f / 3600);
        }
        return 0f;
    }
}
