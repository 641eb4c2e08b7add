package com.melravex.bicycle.entity.map.route;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One planned segment of a route: its points and length in metres.
 */
public class RouteLine {

	/**
	 * The list is kept as passed, not copied, so later changes made by the caller show through.
	 */
	private ArrayList<LatLng> latLngs;
	private float distance;	// m

	public RouteLine(ArrayList<LatLng> latLngs, float distance) {
		this.latLngs = latLngs;
		this.distance = distance;
	}

	public ArrayList<LatLng> getLatLngs() {
		return latLngs;
	}

	public float getDistance() {
		return distance;
	}
}
