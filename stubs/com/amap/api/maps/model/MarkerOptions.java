// Stand-in for the AMap SDK's marker options: collects what a marker is made with.
package com.amap.api.maps.model;

import java.util.ArrayList;

/**
 * This stub has no title(String) builder, unlike the SDK's MarkerOptions, so its markers start
 * with a null title until setTitle.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    int period = 20;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean draggable;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        if (icon != null) {
            icons.add(icon);
        }
        return this;
    }

    /** Frames shown in turn, one every {@link #period(int)} refreshes. */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons == null ? new ArrayList<BitmapDescriptor>() : new ArrayList<>(icons);
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = Math.max(1, period);
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
