/*
 * Flattens a route-search path into one list of map points by appending each step's polyline in
 * order. The walk and drive versions do the same thing. A path with no steps gives an empty list,
 * and any points that adjacent steps repeat are kept.
 */
package com.melravex.bicycle.view.person.dialog;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;

public class RoutePointConverter implements TrackContracts.RouteConverter {

	@Override
	public ArrayList<LatLng> toLatLngs(WalkPath path) {
		ArrayList<LatLng> points = new ArrayList<>();
		for(WalkStep step : path.getSteps()){
			for(LatLonPoint p : step.getPolyline()){
				// Converts the search API's LatLonPoint into the map API's LatLng.
				points.add(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		}
		return points;
	}
	
	@Override
	public ArrayList<LatLng> toLatLngs(DrivePath path) {
		ArrayList<LatLng> points = new ArrayList<>();
		for(DriveStep step : path.getSteps()){
			for(LatLonPoint p : step.getPolyline()){
				points.add(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		}
		return points;
	}
}
