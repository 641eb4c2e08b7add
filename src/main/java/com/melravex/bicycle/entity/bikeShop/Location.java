/*
 * Coordinate point with longitude, latitude, a route id and a sequence position.
 */
package com.melravex.bicycle.entity.bikeShop;

public class Location {

	public int routeId;
	public int seq;
	public double lng;
	public double lat;
}
