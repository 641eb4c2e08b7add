/*
 * Serializable so it can be passed to another screen; the constructor sets all three values, and
 * with no setters they are afterwards only read.
 */
package com.melravex.bicycle.entity.map;

import java.io.Serializable;

/**
 * A point to navigate to, passed to the navigation screen.
 */
public class MarkerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;
	private String address;

	public MarkerEntity(double lat, double lng, String address) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getAddress() {
		return address;
	}
}
