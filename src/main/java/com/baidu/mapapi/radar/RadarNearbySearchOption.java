/*
 * Builder of nearby-search parameters that RadarSearchManager.nearbySearch reads directly from its
 * package-private fields. Every setter returns this for chaining, and setters given null keep the
 * previous value.
 */
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;

public class RadarNearbySearchOption {

	LatLng center;

	Date startTime;
	Date endTime;

	/**
	 * If no radius is set, -1 is sent to the search call unchanged.
	 */
	int radius = -1;
	int pageIndex = 0;
	int pageCapacity = 10;
	RadarNearbySearchSortType sortType = RadarNearbySearchSortType.distance_from_near_to_far;

	public RadarNearbySearchOption setRadius(int r) {
		radius = r;
		return this;
	}

	public RadarNearbySearchOption setCenter(LatLng c) {
		if (c != null)
			center = c;
		return this;
	}

	public RadarNearbySearchOption setSortType(RadarNearbySearchSortType s) {
		if (s != null)
			sortType = s;
		return this;
	}

	public RadarNearbySearchOption setTimeRange(Date st, Date et) {
		// Both bounds must be non-null, or neither is stored. Their order is checked only in
		// nearbySearch, which returns false when start >= end.
		if (st != null && et != null) {
			startTime = st;
			endTime = et;
		}
		return this;
	}

	public RadarNearbySearchOption setPageIndex(int i) {
		pageIndex = i;
		return this;
	}

	public RadarNearbySearchOption setPageCapacity(int c) {
		pageCapacity = c;
		return this;
	}

}
