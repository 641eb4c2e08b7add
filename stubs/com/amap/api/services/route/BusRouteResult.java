// Stand-in for the AMap search SDK's bus route result (never made here: no bus search is asked for).
package com.amap.api.services.route;

public class BusRouteResult {
}
