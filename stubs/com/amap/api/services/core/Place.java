// Stand-in for the AMap search SDK's place data: the places that a run hands the search stand-ins (Inputtips, GeocodeSearch) with setPlaces, none unless a test's own call gives some; a place's address is its city, district and name.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Place {
    private static volatile List<Place> places = Collections.emptyList();

    public final String name;
    public final LatLonPoint point;
    public final String city;
    public final String district;

    public Place(String name, LatLonPoint point, String city, String district) {
        this.name = name;
        this.point = point;
        this.city = city;
        this.district = district;
    }

    /** For tests: the places every search looks in. */
    public static void setPlaces(Place... given) {
        places = Arrays.asList(given);
    }

    /** The places whose name holds the keyword; none for an empty keyword. */
    public static List<Place> named(String keyword) {
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            if (keyword != null && !keyword.isEmpty() && place.name.contains(keyword)) {
                found.add(place);
            }
        }
        return found;
    }

    /** The place nearest the point, by distance; null when there are none. */
    public static Place nearest(LatLonPoint point) {
        Place nearest = null;
        float least = 0;
        for (Place place : places) {
            float d = AMapUtils.calculateLineDistance(new LatLng(point.getLatitude(), point.getLongitude()),
                    new LatLng(place.point.getLatitude(), place.point.getLongitude()));
            if (nearest == null || d < least) {
                nearest = place;
                least = d;
            }
        }
        return nearest;
    }

    public String address() {
        return city + district + name;
    }
}
