// Stand-in for the AMap navigation SDK's junction close-up image (carries nothing here; no junction images exist without the navigation engine).
package com.amap.api.navi.model;

public class AMapNaviCross {
}
