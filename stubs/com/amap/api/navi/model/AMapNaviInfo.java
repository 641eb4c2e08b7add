// Stand-in for the AMap navigation SDK's guidance update (carries nothing here; the stand-in sends no guidance updates).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
