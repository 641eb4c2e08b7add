// Stand-in for the AMap SDK's MyLocationStyle: how the map draws the my-location layer; the app
// only sets it back to none.
package com.amap.api.maps.model;

/**
 * Empty in this stub, unlike the SDK's class, which holds the layer's display settings.
 */
public class MyLocationStyle {
}
