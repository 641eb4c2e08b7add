// Stand-in for the AMap navigation SDK's lane information (carries nothing here; no lane data exists without the navigation engine).
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
