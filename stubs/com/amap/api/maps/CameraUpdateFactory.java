// Stand-in for the AMap SDK's camera updates: each computes the new camera from the current one and what is given.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Bounds are fitted with Web Mercator, 256-pixel tiles. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing));
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate changeTilt(float tilt) {
        return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom, tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in width x height less the
     * padding on each side; a single point gets the largest zoom, no room the smallest; empty bounds leave the camera as it is.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(c -> {
            if (bounds.southwest == null || bounds.northeast == null) {
                return c;
            }
            double[] sw = AMap.worldPoint(bounds.southwest, 0);
            double[] ne = AMap.worldPoint(bounds.northeast, 0);
            LatLng center = AMap.fromWorldPoint((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
            double spanX = Math.abs(ne[0] - sw[0]);
            double spanY = Math.abs(ne[1] - sw[1]);
            double roomX = width - 2.0 * padding;
            double roomY = height - 2.0 * padding;
            float zoom;
            if (roomX <= 0 || roomY <= 0) {
                zoom = AMap.MIN_ZOOM;
            } else if (spanX == 0 && spanY == 0) {
                zoom = AMap.MAX_ZOOM;
            } else {
                double zx = spanX == 0 ? Double.MAX_VALUE : Math.log(roomX / spanX) / Math.log(2);
                double zy = spanY == 0 ? Double.MAX_VALUE : Math.log(roomY / spanY) / Math.log(2);
                zoom = (float) Math.min(zx, zy);
            }
            return new CameraPosition(center, zoom, c.tilt, c.bearing);
        });
    }
}
