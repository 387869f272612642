/*
 * Describes one offered route: its directions route, sampled points with heights in metres, its
 * distance, and display strings. The four height figures are computed on each call by walking the
 * points in order, so they reflect the list as it is at that moment. The five strings are null
 * until a caller sets them.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.valberex.architecture.component.shared.LatLng;

import java.util.List;

/**
 * One offered route: the directions route, its sampled points with their heights, and the texts
 * its figures are shown with.
 */
public class RouteDetails {
    public final LatLng start;
    /**
     * Identifies the route among one calculation's results; RouteCalculator.isRouteWithIdAdded
     * matches on it.
     */
    private final int id;
    private final DirectionsRoute directionsRoute;
    /**
     * Kept as passed, not copied; the height getters read it in list order.
     */
    private final List<RouteDetailPoint> points;
    /**
     * Fixed at construction; unlike the height figures it is not derived from points.
     */
    private final double distanceInMeters;
    private String distanceString;
    private String totalAscentString;
    private String totalDescentString;
    private String highestPointString;
    private String lowestPointString;

    public RouteDetails(LatLng start, int id, DirectionsRoute directionsRoute, List<RouteDetailPoint> points, double distanceInMeters) {
        this.start = start;
        this.id = id;
        this.directionsRoute = directionsRoute;
        this.points = points;
        this.distanceInMeters = distanceInMeters;
    }

    public int getId() {
        return id;
    }

    public DirectionsRoute getDirectionsRoute() {
        return directionsRoute;
    }

    /**
     * The route's line as a polyline of precision 6.
     */
    public String getGeometry() {
        return directionsRoute.geometry();
    }

    public List<RouteDetailPoint> getPoints() {
        return points;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public double getTotalAscentInMeters() {
        // Sums every rise between neighbouring points: heights 100, 120, 110, 130 give 20 + 20 =
        // 40. Fewer than two points give 0.
        int ascent = 0;
        for (int i = 1; i < points.size(); i++) {
            ascent += Math.max(0, points.get(i).height - points.get(i - 1).height);
        }
        return ascent;
    }

    public double getTotalDescentInMeters() {
        // Sums every drop between neighbouring points: heights 100, 120, 110, 130 give 10.
        int descent = 0;
        for (int i = 1; i < points.size(); i++) {
            descent += Math.max(0, points.get(i - 1).height - points.get(i).height);
        }
        return descent;
    }

    public double getHighestPointInMeters() {
        // An empty list gives 0. Otherwise, starting at Integer.MIN_VALUE lets the first height
        // win, so 100, 120, 110, 130 give 130.
        int highest = points.isEmpty() ? 0 : Integer.MIN_VALUE;
        for (RouteDetailPoint point : points) {
            highest = Math.max(highest, point.height);
        }
        return highest;
    }

    public double getLowestPointInMeters() {
        // Mirror of the highest point: 0 when empty, otherwise starting at Integer.MAX_VALUE, so
        // 100, 120, 110, 130 give 100.
        int lowest = points.isEmpty() ? 0 : Integer.MAX_VALUE;
        for (RouteDetailPoint point : points) {
            lowest = Math.min(lowest, point.height);
        }
        return lowest;
    }

    public String getDistanceString() {
        return distanceString;
    }

    public void setDistanceString(String distanceString) {
        this.distanceString = distanceString;
    }

    public String getTotalAscentString() {
        return totalAscentString;
    }

    public void setTotalAscentString(String totalAscentString) {
        this.totalAscentString = totalAscentString;
    }

    public String getTotalDescentString() {
        return totalDescentString;
    }

    public void setTotalDescentString(String totalDescentString) {
        this.totalDescentString = totalDescentString;
    }

    public String getHighestPointString() {
        return highestPointString;
    }

    public void setHighestPointString(String highestPointString) {
        this.highestPointString = highestPointString;
    }

    public String getLowestPointString() {
        return lowestPointString;
    }

    public void setLowestPointString(String lowestPointString) {
        this.lowestPointString = lowestPointString;
    }

    /**
     * A point of the route and its height in metres.
     */
    public static class RouteDetailPoint {
        public final LatLng position;
        /**
         * Whole metres; every height figure above is built from these ints.
         */
        public final int height;

        public RouteDetailPoint(LatLng position, int height) {
            this.position = position;
            this.height = height;
        }
    }
}
