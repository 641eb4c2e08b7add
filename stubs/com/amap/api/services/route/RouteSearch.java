// Stand-in for the AMap search SDK's route search: answers each query with one straight path from the start through any given pass-by points to the end (great-circle distance, no duration), on the main thread with the success code; a walk farther than 100 km is refused (3003), as the SDK's walk planning is.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    public static final int WalkDefault = 0;
    public static final int DrivingDefault = 0;

    /** Code of a query without a start or end point. */
    private static final int ERROR_INVALID_PARAMETER = 1901;
    /** Code of a route whose start and end are too far apart for its kind. */
    private static final int ERROR_OVER_DIRECTION_RANGE = 3003;
    /** The longest walk planned, in metres. */
    private static final float MAX_WALK = 100000;
    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which sends each route query to AMap's online route service, this stub plans
     * every route locally from the query's own points, so results come back even with no network.
     */
    public void calculateRideRouteAsyn(final RideRouteQuery query) {
        final FromAndTo ft = query.fromAndTo;
        final List<LatLonPoint> points = points(ft, null);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (points == null) {
                listener.onRideRouteSearched(null, ERROR_INVALID_PARAMETER);
                return;
            }
            List<RideStep> steps = new ArrayList<>();
            for (int i = 1; i < points.size(); i++) {
                steps.add(new RideStep(leg(points, i)));
            }
            List<RidePath> paths = new ArrayList<>();
            paths.add(new RidePath(steps, length(points)));
            listener.onRideRouteSearched(new RideRouteResult(ft.from, ft.to, paths), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        final FromAndTo ft = query.fromAndTo;
        final List<LatLonPoint> points = points(ft, null);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (points == null) {
                listener.onWalkRouteSearched(null, ERROR_INVALID_PARAMETER);
                return;
            }
            if (length(points) > MAX_WALK) {
                listener.onWalkRouteSearched(null, ERROR_OVER_DIRECTION_RANGE);
                return;
            }
            List<WalkStep> steps = new ArrayList<>();
            for (int i = 1; i < points.size(); i++) {
                steps.add(new WalkStep(leg(points, i)));
            }
            List<WalkPath> paths = new ArrayList<>();
            paths.add(new WalkPath(steps, length(points)));
            listener.onWalkRouteSearched(new WalkRouteResult(ft.from, ft.to, paths), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final FromAndTo ft = query.fromAndTo;
        // The query's mode, avoidPolygons and avoidRoad are never read here, while the SDK uses
        // them to pick a driving strategy and to route around the given areas and road.
        final List<LatLonPoint> points = points(ft, query.passedByPoints);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (points == null) {
                listener.onDriveRouteSearched(null, ERROR_INVALID_PARAMETER);
                return;
            }
            List<DriveStep> steps = new ArrayList<>();
            for (int i = 1; i < points.size(); i++) {
                steps.add(new DriveStep(leg(points, i)));
            }
            List<DrivePath> paths = new ArrayList<>();
            paths.add(new DrivePath(steps, length(points)));
            listener.onDriveRouteSearched(new DriveRouteResult(ft.from, ft.to, paths), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    /** Start, pass-by points, end; null when the start or end is missing. */
    private static List<LatLonPoint> points(FromAndTo ft, List<LatLonPoint> passedBy) {
        if (ft == null || ft.from == null || ft.to == null) {
            return null;
        }
        List<LatLonPoint> points = new ArrayList<>();
        points.add(ft.from);
        if (passedBy != null) {
            for (LatLonPoint point : passedBy) {
                if (point != null) {
                    points.add(point);
                }
            }
        }
        points.add(ft.to);
        return points;
    }

    private static List<LatLonPoint> leg(List<LatLonPoint> points, int end) {
        List<LatLonPoint> leg = new ArrayList<>();
        leg.add(points.get(end - 1));
        leg.add(points.get(end));
        return leg;
    }

    private static float length(List<LatLonPoint> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLonPoint a = points.get(i - 1);
            LatLonPoint b = points.get(i);
            double lat1 = Math.toRadians(a.getLatitude());
            double lat2 = Math.toRadians(b.getLatitude());
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            total += 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
        }
        return (float) total;
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class RideRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;
        final List<LatLonPoint> passedByPoints;
        final List<List<LatLonPoint>> avoidPolygons;
        final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }
}
