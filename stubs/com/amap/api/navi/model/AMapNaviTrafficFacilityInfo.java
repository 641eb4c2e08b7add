// Stand-in for the AMap navigation SDK's traffic facility notice (carries nothing here; no facility data exists without the navigation engine).
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
