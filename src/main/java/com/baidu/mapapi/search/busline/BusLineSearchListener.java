/*
 * Receives the result of a bus-line search as one callback.
 */
package com.baidu.mapapi.search.busline;

public interface BusLineSearchListener {

	public void onGetBusLineResult(BusLineResult result);
}
