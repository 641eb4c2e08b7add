// Stand-in for the AMap SDK's line on the map: keeps its points and style; remove takes it off the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean dottedLine;
    private final BitmapDescriptor customTexture;
    private final Consumer<Polyline> onRemove;

    /** Made by the map, which passes what to do when the line is removed. */
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.dottedLine = options.dottedLine;
        this.customTexture = options.customTexture;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        onRemove.accept(this);
    }
}
