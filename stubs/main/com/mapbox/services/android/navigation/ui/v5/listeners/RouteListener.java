// Stand-in for the Mapbox Navigation SDK's RouteListener.
package com.mapbox.services.android.navigation.ui.v5.listeners;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;

/**
 * NavigationView here calls only onArrival, never the off-route or reroute methods that the SDK
 * calls.
 */
public interface RouteListener {
    boolean allowRerouteFrom(Point offRoutePoint);

    void onOffRoute(Point offRoutePoint);

    void onRerouteAlong(DirectionsRoute directionsRoute);

    void onFailedReroute(String errorMessage);

    void onArrival();
}
