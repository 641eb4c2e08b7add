/*
 * Holds a list of routes, each with a name, mileage, image, creation time and an ordered list of
 * points.
 */
package com.melravex.bicycle.entity.map.route;

import java.util.List;

public class RouteListBean
{

    public List<Result> result;

    /**
     * Each Point repeats its owning routeId and carries a seq number; nothing in this class sorts
     * points by seq, so list order is as received.
     */
    public class Point
    {
        public String address;
        public double lat;
        public double lng;
        public int routeId;
        public int seq;
    }

    public class Result
    {
        public long createTime;
        public String imageUrl;
        public double mileage;
        public List<Point> points;
        public int routeId;
        public String routeName;
    }


}
