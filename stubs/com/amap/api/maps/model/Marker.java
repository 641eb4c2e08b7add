// Stand-in for the AMap SDK's marker: keeps what is set on it; its map shows its info window and removes it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public final class Marker {
    /** Events passed to the map that made the marker. */
    public static final int EVENT_REMOVE = 0;
    public static final int EVENT_SHOW_INFO_WINDOW = 1;
    public static final int EVENT_HIDE_INFO_WINDOW = 2;
    public static final int EVENT_TO_TOP = 3;

    private final BiConsumer<Marker, Integer> host;
    private LatLng position;
    private String title;
    private String snippet;
    private ArrayList<BitmapDescriptor> icons;
    private final int period;
    private float anchorU;
    private float anchorV;
    private final boolean draggable;
    private boolean visible;
    private Object object;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by the map, which passes the options and what to do on the events above. */
    public Marker(MarkerOptions options, BiConsumer<Marker, Integer> host) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icons = new ArrayList<>(options.icons);
        this.period = options.period;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.draggable = options.draggable;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Unlike the SDK, where the marker is redrawn, setPosition, setTitle, setSnippet, setIcon and
     * setAnchor only store the value and send no event to the host, so nothing on screen follows
     * them.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        if (icon != null) {
            icons.add(icon);
        }
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** False once removed from its map. */
    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public void setToTop() {
        if (!removed) {
            host.accept(this, EVENT_TO_TOP);
        }
    }

    public void showInfoWindow() {
        if (removed || !visible) {
            return;
        }
        infoWindowShown = true;
        host.accept(this, EVENT_SHOW_INFO_WINDOW);
    }

    public void hideInfoWindow() {
        if (!infoWindowShown) {
            return;
        }
        infoWindowShown = false;
        host.accept(this, EVENT_HIDE_INFO_WINDOW);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (removed) {
            return;
        }
        hideInfoWindow();
        removed = true;
        host.accept(this, EVENT_REMOVE);
    }
}
