// Stand-in for the Baidu search SDK's bus line result (the first commit reads none of its members).
package com.baidu.mapapi.search.busline;

public class BusLineResult {
}
