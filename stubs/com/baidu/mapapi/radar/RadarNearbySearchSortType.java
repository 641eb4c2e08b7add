// Stand-in for the Baidu radar SDK's sort orders of a nearby search.
package com.baidu.mapapi.radar;

public enum RadarNearbySearchSortType {
    distance_from_near_to_far,
    distance_from_far_to_near,
    time_from_past_to_recent
}
