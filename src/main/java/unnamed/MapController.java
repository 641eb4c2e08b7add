/*
 * Holds a MapView and the AMap it returned at construction. Many methods are aliases that only
 * call one other method, so each operation has a single body to change. The screen must forward
 * its life-cycle calls to the MapView through the first group of methods. Sizes in dp are turned
 * into pixels with the display density.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * The map of an older screen: passes the screen's life cycle to its MapView, switches the map's
 * controls, moves the camera, and adds markers and lines.
 */
public class MapController {
    /** Route lines are this many dp wide. */
    private static final int LINE_WIDTH_DP = 4;
    /** Points shown together keep this many dp from the map's edges. */
    private static final int SPAN_PADDING_DP = 40;

    private final MapView mapView;
    private final AMap map;

    public MapController(MapView mapView) {
        this.mapView = mapView;
        // The map is fetched once here and reused, and getMap and getOverlays both return it.
        this.map = mapView.getMap();
    }

    // ---- life cycle ----

    public void onCreate(Bundle savedInstanceState) {
        // The screen calls this from its own onCreate, before the map is used.
        mapView.onCreate(savedInstanceState);
    }

    public void create(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void resume() {
        onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void pause() {
        onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void destroy() {
        onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Lets the map view keep its state across recreation; the bundle comes back to onCreate.
        mapView.onSaveInstanceState(outState);
    }

    public void saveState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    // ---- the map and its controls ----

    public AMap getMap() {
        return map;
    }

    /** The map, whose clear() takes every marker and line off. */
    public AMap getOverlays() {
        return map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        map.getUiSettings().setZoomControlsEnabled(enabled);
    }

    public void setCompassEnabled(boolean enabled) {
        map.getUiSettings().setCompassEnabled(enabled);
    }

    /** Shows or hides the map's own buttons: zoom, compass and my-location. */
    public void setControlsEnabled(boolean enabled) {
        // Also covers the my-location button, which has no setter of its own here.
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(enabled);
        settings.setCompassEnabled(enabled);
        settings.setMyLocationButtonEnabled(enabled);
    }

    /** Shows or hides the map's own my-location layer. */
    public void setLocationEnabled(boolean enabled) {
        // This is the map's built-in layer, separate from any LocationTracker marker.
        map.setMyLocationEnabled(enabled);
    }

    // ---- camera ----

    /** Centres the map on the point at the zoom level. */
    public void moveCamera(LatLng target, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
    }

    public void moveTo(LatLng target, float zoom) {
        moveCamera(target, zoom);
    }

    public void moveToLocation(LatLng target, int zoom) {
        // The int zoom is widened to a float.
        moveCamera(target, zoom);
    }

    /** Zooms in one level. */
    public void zoomIn() {
        map.moveCamera(CameraUpdateFactory.zoomIn());
    }

    /** Zooms out one level. */
    public void zoomOut() {
        map.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /** Moves and zooms the camera so that all the points show, a margin from the map's edges. */
    public void zoomToSpan(Context context, ArrayList<LatLng> points) {
        // Null or empty input leaves the camera where it was, because bounds need at least one
        // point.
        if (points == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Before layout the view measures 0, so the screen's size is used instead; passing an
        // explicit size lets the bounds be applied even before the map is laid out.
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        // For example, on a screen of density 2.0 the margin is 80 px.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, dp(context, SPAN_PADDING_DP)));
    }

    public void zoomToPoints(Context context, ArrayList<LatLng> points) {
        zoomToSpan(context, points);
    }

    /** Shows the whole route: zoomToSpan. */
    public void drawRoute(Context context, ArrayList<LatLng> points) {
        zoomToSpan(context, points);
    }

    // ---- markers ----

    /** A marker of the image at the point, its bottom middle on the point. */
    public Marker addMarker(LatLng position, int iconRes) {
        return addMarker(position, iconRes, 1f);
    }

    /**
     * A marker of the image at the point; anchorV 0 puts the image's middle on the point (a
     * position dot), 1 its bottom (a pin).
     */
    public Marker addMarker(LatLng position, int iconRes, float anchorV) {
        // An anchorV of 0 is read as 0.5, centring the image; other values are used as given, so
        // 0.3 puts the point 30% down the image.
        return map.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)).anchor(0.5f, anchorV == 0 ? 0.5f : anchorV));
    }

    public Marker addMarker(LatLng position, int iconRes, int anchorV) {
        // Lets callers pass an int 0 or 1.
        return addMarker(position, iconRes, (float) anchorV);
    }

    public Marker addMarker(double latitude, double longitude, int iconRes) {
        return addMarker(new LatLng(latitude, longitude), iconRes);
    }

    /** A marker of the map's default pin at the point. */
    public Marker addMarker(LatLng position) {
        return map.addMarker(new MarkerOptions().position(position));
    }

    /** A marker of the image with the text written over its middle, its bottom on the point. */
    public Marker addTextMarker(LatLng position, Context context, int iconRes, String text) {
        // The view is drawn into a bitmap when the marker is made, so changing it afterwards does
        // not change the marker.
        TextView label = new TextView(context);
        label.setBackgroundResource(iconRes);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setText(text);
        return map.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromView(label)).anchor(0.5f, 1f));
    }

    // ---- lines ----

    public Polyline addPolyline(PolylineOptions options) {
        return map.addPolyline(options);
    }

    /** A line through the points in the colour. */
    public Polyline drawPolyline(Context context, ArrayList<LatLng> points, int color) {
        // For example, at density 3.0 the line is 12 px wide.
        return map.addPolyline(new PolylineOptions().addAll(points).color(color).width(dp(context, LINE_WIDTH_DP)));
    }

    public void drawRoute(Context context, ArrayList<LatLng> points, int color) {
        drawPolyline(context, points, color);
    }

    public void drawRouteWithColor(Context context, ArrayList<LatLng> points, int color) {
        drawPolyline(context, points, color);
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel; for example, 4 dp at density 1.5 gives 6.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
