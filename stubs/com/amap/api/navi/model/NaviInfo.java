// Stand-in for the AMap navigation SDK's guidance info (carries nothing here; the stand-in sends no guidance info).
package com.amap.api.navi.model;

public class NaviInfo {
}
