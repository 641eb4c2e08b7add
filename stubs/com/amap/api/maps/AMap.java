// Stand-in for the AMap SDK's map: keeps markers, lines, camera and listeners as set; fires the listeners; no tiles.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows info windows (from the adapter) in the map view; a tap on a marker's image clicks it, a
 * long press drags a draggable marker or long-clicks the map, a drag pans the camera (scroll
 * gestures on); camera moves, screenshots and touches reach the registered listeners.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;
    /** Pixel size of the whole world at zoom 0 (one 256-pixel tile). */
    private static final double TILE_SIZE = 256;
    /** Touch box, in dp, of a marker whose image is not drawn here (resource or default pin). */
    private static final float UNDRAWN_ICON_DP = 48f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private float myLocationRotateAngle;
    private boolean destroyed;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMapTouchListener mapTouchListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLongClickListener mapLongClickListener;

    private Marker infoWindowMarker;
    private View infoWindowView;

    private GestureDetector gestureDetector;
    private Marker dragMarker;
    private boolean panning;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- content ----

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::onMarkerEvent);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines::remove);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker (each then reports itself not visible) and line. */
    public final void clear() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        markers.clear();
        polylines.clear();
    }

    private void onMarkerEvent(Marker marker, Integer event) {
        switch (event) {
            case Marker.EVENT_REMOVE:
                markers.remove(marker);
                break;
            case Marker.EVENT_SHOW_INFO_WINDOW:
                showInfoWindow(marker);
                break;
            case Marker.EVENT_HIDE_INFO_WINDOW:
                if (marker == infoWindowMarker) {
                    removeInfoWindowView();
                    infoWindowMarker = null;
                }
                break;
            case Marker.EVENT_TO_TOP:
                if (markers.remove(marker)) {
                    markers.add(marker);
                }
                break;
        }
    }

    /** The markers on the map, oldest first. */
    public final List<Marker> getMapScreenMarkers() {
        // Returns every marker the map holds, on screen or off; the real map lists only the
        // markers inside the current view.
        return new ArrayList<>(markers);
    }

    /** The lines on the map, oldest first (the stand-in's own view of what it holds). */
    public final List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // ---- settings ----

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMapType(int type) {
        // The type is only stored, as are traffic, the my-location style and the rotation below;
        // the real map redraws for these, while this one draws no tiles at all.
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // Only stored here; the real map shows its my-location layer while this is on.
        myLocationEnabled = enabled;
    }

    /** How the my-location layer is drawn, as set (null: the default). */
    public final void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** The my-location mark's turn in degrees, as set. */
    public final void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
    }

    public final float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public final float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    // ---- camera ----

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        applyCamera(update.change.apply(camera));
    }

    /** Applied at once, like moveCamera; the change listener hears of it the same way. */
    public final void animateCamera(CameraUpdate update) {
        // The real map moves the camera gradually; here the new camera is in place before this
        // returns.
        moveCamera(update);
    }

    private void applyCamera(CameraPosition next) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        placeInfoWindow();
        final CameraPosition moved = camera;
        // The listener hears onCameraChange and onCameraChangeFinish once each, back to back, on a
        // later main-thread turn; the real map reports onCameraChange repeatedly while the camera
        // moves.
        handler.post(() -> {
            if (!destroyed && cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
                cameraChangeListener.onCameraChangeFinish(moved);
            }
        });
    }

    // ---- listeners ----

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** Draws the map view as it is now into a bitmap and hands it over on the main thread. */
    public final void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            // The bitmap holds only what the view itself draws, such as an open info window, with
            // no map imagery, unlike the real map's screenshot.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()),
                    Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
            mapView.draw(new Canvas(bitmap));
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, 1);
        });
    }

    // ---- info window ----

    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        removeInfoWindowView();
        infoWindowMarker = marker;
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null && !(TextUtils.isEmpty(marker.getTitle()) && TextUtils.isEmpty(marker.getSnippet()))) {
            TextView text = new TextView(mapView.getContext());
            text.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle()
                    : TextUtils.isEmpty(marker.getTitle()) ? marker.getSnippet()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
        }
        if (content == null) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout frame = new FrameLayout(mapView.getContext());
        frame.addView(content);
        frame.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindowView = frame;
        mapView.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    private void removeInfoWindowView() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }

    /** Puts the window's bottom centre just above the marker's image. */
    void placeInfoWindow() {
        if (infoWindowView == null || infoWindowMarker == null || infoWindowMarker.getPosition() == null) {
            return;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        infoWindowView.measure(unspecified, unspecified);
        PointF anchor = toScreen(infoWindowMarker.getPosition());
        float iconTop = anchor.y - infoWindowMarker.getAnchorV() * iconHeight(infoWindowMarker);
        infoWindowView.setTranslationX(anchor.x - infoWindowView.getMeasuredWidth() / 2f);
        infoWindowView.setTranslationY(iconTop - infoWindowView.getMeasuredHeight());
    }

    // ---- touches (from MapView) ----

    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    boolean onGesture(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(mapView.getContext(), new Gestures());
        }
        int action = event.getActionMasked();
        if (dragMarker != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                dragMarker.setPosition(fromScreen(event.getX(), event.getY()));
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDrag(dragMarker);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                Marker dragged = dragMarker;
                dragMarker = null;
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(dragged);
                }
            }
            return true;
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && panning) {
            panning = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
        return true;
    }

    /**
     * Only taps, long presses and one-finger pans are handled; pinch, double-tap, rotate and tilt
     * gestures, which the real map supports, do nothing here, whatever the zoom gesture switch
     * says.
     */
    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Marker marker = markerAt(e.getX(), e.getY(), false);
            if (marker != null && (markerClickListener == null || !markerClickListener.onMarkerClick(marker))) {
                marker.showInfoWindow();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Marker marker = markerAt(e.getX(), e.getY(), true);
            if (marker != null) {
                dragMarker = marker;
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(marker);
                }
            } else if (mapLongClickListener != null) {
                mapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (!uiSettings.scrollGesturesEnabled) {
                return false;
            }
            LatLng target = fromScreen(mapView.getWidth() / 2f + dx, mapView.getHeight() / 2f + dy);
            camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
            placeInfoWindow();
            panning = true;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
            return true;
        }
    }

    /** The topmost visible marker whose image covers the point. */
    private Marker markerAt(float x, float y, boolean draggableOnly) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null || (draggableOnly && !marker.isDraggable())) {
                continue;
            }
            PointF anchor = toScreen(marker.getPosition());
            float width = iconWidth(marker);
            float height = iconHeight(marker);
            float left = anchor.x - marker.getAnchorU() * width;
            float top = anchor.y - marker.getAnchorV() * height;
            if (x >= left && x <= left + width && y >= top && y <= top + height) {
                return marker;
            }
        }
        return null;
    }

    private float iconWidth(Marker marker) {
        BitmapDescriptor icon = marker.getIcons().isEmpty() ? null : marker.getIcons().get(0);
        return icon != null && icon.getWidth() > 0 ? icon.getWidth() : undrawnIconSize();
    }

    private float iconHeight(Marker marker) {
        BitmapDescriptor icon = marker.getIcons().isEmpty() ? null : marker.getIcons().get(0);
        return icon != null && icon.getHeight() > 0 ? icon.getHeight() : undrawnIconSize();
    }

    private float undrawnIconSize() {
        return UNDRAWN_ICON_DP * mapView.getResources().getDisplayMetrics().density;
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    // ---- projection (Web Mercator, tilt and bearing not applied) ----

    static double[] worldPoint(LatLng point, double zoom) {
        double scale = TILE_SIZE * Math.pow(2, zoom);
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        double x = (point.longitude + 180) / 360 * scale;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[]{x, y};
    }

    static LatLng fromWorldPoint(double x, double y, double zoom) {
        double scale = TILE_SIZE * Math.pow(2, zoom);
        double longitude = x / scale * 360 - 180;
        double n = Math.PI * (1 - 2 * y / scale);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private PointF toScreen(LatLng point) {
        double[] p = worldPoint(point, camera.zoom);
        double[] c = worldPoint(camera.target, camera.zoom);
        return new PointF((float) (p[0] - c[0] + mapView.getWidth() / 2.0),
                (float) (p[1] - c[1] + mapView.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double[] c = worldPoint(camera.target, camera.zoom);
        return fromWorldPoint(c[0] + x - mapView.getWidth() / 2.0, c[1] + y - mapView.getHeight() / 2.0, camera.zoom);
    }

    // ---- callbacks the code implements ----

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /**
     * This map has no setter for this listener, so it never fires; the real map calls it once the
     * map has loaded.
     */
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}
