/*
 * Converts AMap route results into point lists and prepares route data for markers, saving and
 * search. Each of the three parse methods builds the same sequence: the start position, then every
 * polyline point of each step of the first path in order, then the target position. appendPoint
 * and isFarApart share one rule: the straight-line distance must exceed DEVIATION_METERS.
 * encodeRoute numbers the points in list order and writes them into JSON with the name, image
 * path, privacy and mileage.
 */
package com.melravex.bicycle.view.bikeroute;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RideStep;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.melravex.bicycle.entity.map.MarkerEntity;
import com.melravex.bicycle.entity.map.route.LocPoint;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteUtils implements NaviContract.RouteParser {
    /**
     * The distance must be strictly greater than this. Points exactly 20 m apart count as too
     * close.
     */
    public static final float DEVIATION_METERS = 20f;   // 偏差范围(m)

    @Override
    public ArrayList<LatLng> parseRideRoute(RideRouteResult result) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(
                new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude()));
        // Only the first path is used, so the result must contain at least one. Points shared at
        // step boundaries are not removed, so two steps of 3 and 4 points give 9 points, counting
        // start and target.
        RidePath path = result.getPaths().get(0);
        for (RideStep step : path.getSteps()) {
            List<LatLonPoint> points = step.getPolyline();
            for (LatLonPoint point : points) {
                latLngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        latLngs.add(
                new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude()));
        return latLngs;
    }

    @Override
    public ArrayList<LatLng> parseWalkRoute(WalkRouteResult result) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(
                new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude()));
        // Builds its list the same way as parseRideRoute, using the first walking path.
        WalkPath path = result.getPaths().get(0);
        for (WalkStep step : path.getSteps()) {
            List<LatLonPoint> points = step.getPolyline();
            for (LatLonPoint point : points) {
                latLngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        latLngs.add(
                new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude()));
        return latLngs;
    }

    @Override
    public ArrayList<LatLng> parseDriveRoute(DriveRouteResult result) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(
                new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude()));
        // Builds its list the same way as parseRideRoute, using the first driving path.
        DrivePath path = result.getPaths().get(0);
        for (DriveStep step : path.getSteps()) {
            List<LatLonPoint> points = step.getPolyline();
            for (LatLonPoint point : points) {
                latLngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        latLngs.add(
                new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude()));
        return latLngs;
    }

    /**
     * 判断nextPoint与locPoints中的最后一个元素的距离是否大于偏差范围
     *
     * @param locPoints 路径点信息
     * @param nextPoint 下一个点
     * @return 是否应该添加nextPoint
     */
    @Override
    public boolean appendPoint(ArrayList<LocPoint> locPoints, LatLng nextPoint) {
        // A null or empty list, or a null candidate, means nothing should be added.
        if (locPoints == null || locPoints.isEmpty() || nextPoint == null) {
            return false;
        }

        LocPoint lastPoint = locPoints.get(locPoints.size() - 1);
        LatLng lastLatLng = new LatLng(lastPoint.getLat(), lastPoint.getLng());
        // Only the last stored point is compared. For example, a candidate 15 m from it returns
        // false, and one 25 m away returns true.
        return AMapUtils.calculateLineDistance(lastLatLng, nextPoint) > DEVIATION_METERS;
    }

    public boolean isFarApart(LatLng first, LatLng second) {
        if (first == null || second == null) {
            // A null on either side counts as not far apart.
            return false;
        }

        return AMapUtils.calculateLineDistance(first, second) > DEVIATION_METERS;
    }

    @Override
    public ArrayList<MarkerEntity> toMarkers(ArrayList<LocPoint> locPoints) {
        ArrayList<MarkerEntity> markers = new ArrayList<>();
        for (LocPoint locPoint : locPoints) {
            // Each point becomes a marker with its coordinates and address, in list order.
            markers.add(new MarkerEntity(locPoint.getLat(), locPoint.getLng(), locPoint.getAddress()));
        }
        return markers;
    }

    @Override
    public String encodeRoute(String name, ArrayList<LocPoint> points, String bitmapPath,
            float distance, int privacy) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < points.size(); i++) {
            // This changes the caller's LocPoint objects in place. Their seq becomes their list
            // index, 0 to n-1.
            points.get(i).setSeq(i);
        }
        map.put("routeName", name);
        map.put("imgUrl", bitmapPath);
        map.put("privacy", privacy);
        map.put("points", points);
        // The distance is divided by 1000 before rounding, so 2345 becomes 2.345 and is then
        // rounded to one decimal.
        map.put("mileage", DistanceFormatter.roundToOneDecimal(distance / 1000));
        return JsonUtils.toJson2(map);
    }

    @Override
    public ArrayList<Tip> filterTips(List<Tip> tips) {
        if (tips == null || tips.isEmpty()) {
            // Null or empty input returns null, not an empty list. Input where every tip lacks a
            // point returns an empty list.
            return null;
        }
        ArrayList<Tip> filteredTips = new ArrayList<>();
        for (Tip tip : tips) {
            if (tip.getPoint() == null) {
                continue;
            }
            filteredTips.add(tip);
        }
        return filteredTips;
    }

    @Override
    public boolean insertPoint(ArrayList<LocPoint> points, int type, String address) {
        // type is used as a list index. With 3 points, type 2 updates the last one and type 3
        // returns false. No point is added; only an existing point's address is set.
        if (points == null || points.isEmpty() || type > points.size() - 1) {
            return false;
        }
        LocPoint point = points.get(type);
        point.setAddress(address);
        return true;
    }
}
