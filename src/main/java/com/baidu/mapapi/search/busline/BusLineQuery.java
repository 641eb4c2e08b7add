/*
 * Holds a bus-line query: a uid and a city, each set through a chaining setter.
 */
package com.baidu.mapapi.search.busline;

public class BusLineQuery {

	String uid = null;
	String city = null;

	public BusLineQuery setCity(String c) {
		city = c;
		return this;
	}

	public BusLineQuery setUid(String u) {
		uid = u;
		return this;
	}
}
