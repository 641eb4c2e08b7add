/*
 * Static helpers that act on an AMap or MapView. They switch UI controls and gestures, draw
 * textured traces, move the camera, fit it to a set of points, and add markers built from default
 * icons, drawables, views or an avatar. No state is kept between calls; each method builds its
 * options and hands them straight to the map. All markers but the point marker are anchored at the
 * middle of their bottom edge, so the icon's tip sits on the position.
 */
package com.melravex.bicycle.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppression covers inflating the avatar layout with a null parent; that view is rendered
 * into a marker icon rather than attached to a layout.
 */
@SuppressLint("InflateParams")
public class MapUtils {

    public static void setZoomControls(AMap aMap, boolean isEnable) {
        aMap.getUiSettings().setZoomControlsEnabled(isEnable);
    }

    public static void setZoomGestures(AMap aMap, boolean isEnable) {
        aMap.getUiSettings().setZoomGesturesEnabled(isEnable);
    }

    public static void setMyLocationButton(AMap aMap, boolean isEnable) {
        aMap.getUiSettings().setMyLocationButtonEnabled(isEnable);
    }

    public static void setScrollGestures(AMap aMap, boolean isEnable) {
        aMap.getUiSettings().setScrollGesturesEnabled(isEnable);
    }

    public static void setCompass(AMap aMap, boolean isEnable) {
        aMap.getUiSettings().setCompassEnabled(isEnable);
    }

    public static void drawTrace(AMap aMap, List<LatLng> latLngs) {
        drawTraceWithTexture(aMap, latLngs, R.drawable.ic_trace_arrow);
    }

    /**
     * The polyline is 30 pixels wide and paints the given drawable along its length instead of a
     * solid color; drawTrace passes the arrow drawable.
     */
    public static void drawTraceWithTexture(AMap aMap, List<LatLng> latLngs, int drawableRes) {
        PolylineOptions oo = new PolylineOptions();
        oo.addAll(latLngs);
        oo.width(30);
        oo.setCustomTexture(BitmapDescriptorFactory.fromResource(drawableRes));
        aMap.addPolyline(oo);
    }

    public static void zoomIn(AMap amap) {
        amap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    public static void zoomOut(AMap amap) {
        amap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * The tilt is read before the move and applied again after it, so jumping to the new target
     * and zoom leaves the map at the tilt it had.
     */
    public static void moveCameraTo(AMap amap, LatLng target, float zoom) {
        float tilt = amap.getCameraPosition().tilt;
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        amap.moveCamera(CameraUpdateFactory.changeTilt(tilt));
    }

    public static void setTilt(AMap amap, int degree) {
        amap.animateCamera(CameraUpdateFactory.changeTilt(degree));
    }

    /**
     * The camera fits a box of 90% of the view's width and height, with 12 pixels of padding,
     * around every included point. A 1080 by 1920 view gives 972 by 1728. A null list leaves the
     * camera alone. moveFitBounds does the same, and animateFitBounds animates the move.
     */
    public static void fitBounds(MapView mapView, ArrayList<LatLng> points) {
        if (points == null) {
            return;
        }
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }
        mapView.getMap().moveCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), width * 9 / 10, height * 9 / 10, 12));
    }

    public static void animateFitBounds(MapView mapView, ArrayList<LatLng> points) {
        if (points == null) {
            return;
        }
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }
        mapView.getMap().animateCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), width * 9 / 10, height * 9 / 10, 12));
    }

    public static void moveFitBounds(MapView mapView, ArrayList<LatLng> points) {
        if (points == null) {
            return;
        }
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }
        mapView.getMap().moveCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), width * 9 / 10, height * 9 / 10, 12));
    }

    /**
     * The three hue values are frames of an animated icon that the map cycles with period 50; the
     * bottom-center anchor puts the pin's tip on pos.
     */
    public static Marker addDefaultMarker(AMap aMap, LatLng pos) {
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.defaultMarker(240));
        giflist.add(BitmapDescriptorFactory.defaultMarker(0));
        giflist.add(BitmapDescriptorFactory.defaultMarker(60));

        return aMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(pos).icons(giflist).period(50));
    }

    public static Marker addIconMarker(AMap aMap, LatLng pos, int drawableRes) {
        MarkerOptions markerOps = new MarkerOptions();
        markerOps.anchor(0.5f, 1);
        markerOps.position(pos);
        markerOps.icon(BitmapDescriptorFactory.fromResource(drawableRes));
        markerOps.visible(true);

        return aMap.addMarker(markerOps);
    }

    /**
     * The view is turned into a bitmap descriptor when the options are built, so later changes to
     * the view do not reach the marker.
     */
    public static Marker addViewMarker(AMap aMap, LatLng pos, View view) {
        MarkerOptions markerOps = new MarkerOptions();
        markerOps.anchor(0.5f, 1);
        markerOps.position(pos);
        markerOps.icon(BitmapDescriptorFactory.fromView(view));
        markerOps.draggable(true);
        markerOps.visible(true);

        return aMap.addMarker(markerOps);
    }

    /**
     * Same as addViewMarker, but it also stores the snippet text and takes the map from the
     * MapView.
     */
    public static Marker addSnippetMarker(MapView mapView, LatLng pos, View view, String snippet) {
        MarkerOptions markerOps = new MarkerOptions();
        markerOps.anchor(0.5f, 1);
        markerOps.position(pos);
        markerOps.icon(BitmapDescriptorFactory.fromView(view));
        markerOps.draggable(true);
        markerOps.visible(true);
        markerOps.snippet(snippet);
        return mapView.getMap().addMarker(markerOps);
    }

    public static Marker addAvatarMarker(AMap aMap, LatLng pos, Context context, Bitmap userBitmap) {
        MarkerOptions markerOps = new MarkerOptions();
        markerOps.anchor(0.5f, 1);
        markerOps.position(pos);
        markerOps.icon(BitmapDescriptorFactory.fromView(MapUtils.createAvatarView(context, userBitmap)));
        markerOps.draggable(true);
        markerOps.visible(true);

        return aMap.addMarker(markerOps);
    }

    /**
     * With an avatar, the round image is sized on both sides to 73% of the people icon's height,
     * so a 100-pixel icon gives a 73 by 73 avatar. The icon bitmap is decoded only to read that
     * height and is recycled at once. With no avatar the view is returned as inflated.
     */
    public static View createAvatarView(Context context, Bitmap avatar) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_marker_image, null);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.iv_marker_image);
        if (avatar != null) {
            Bitmap bt = BitmapFactory.decodeResource(context.getResources(), R.drawable.around_icon_people);
            circleImageView.getLayoutParams().width = (int) (bt.getHeight() * (0.73));
            circleImageView.getLayoutParams().height = (int) (bt.getHeight() * (0.73));
            circleImageView.setImageBitmap(avatar);
            bt.recycle();
        }
        return view;
    }

    /**
     * Six drawables are the frames of an animated icon. Unlike the other markers, it is anchored
     * at its center and sets no period.
     */
    public static Marker addPointMarker(AMap aMap, LatLng pos) {
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        return aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(pos).icons(giflist).draggable(true).visible(true));
    }
}
