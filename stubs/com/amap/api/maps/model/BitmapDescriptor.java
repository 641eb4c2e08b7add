// Stand-in for the AMap SDK's marker/line image: a bitmap drawn from a view, or a resource id or pin hue.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawn image, or null for a resource or default pin (the map stand-in has no renderer). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Width in pixels of the drawn image; 0 when it is not drawn here. */
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Height in pixels of the drawn image; 0 when it is not drawn here. */
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
