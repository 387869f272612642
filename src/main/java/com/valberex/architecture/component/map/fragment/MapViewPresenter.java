/*
 * Commands a controller sends to the map view. Many come in pairs that switch a state on and off:
 * follow location, follow heading, 2D and 3D, night and default style, and show and hide for the
 * range area, destination pin, vehicle marker and locating progress. Others move the camera or
 * report failures. In this document, MapFragment calls only the location, follow, style,
 * route-highlight and vehicle-marker methods.
 */
package com.valberex.architecture.component.map.fragment;

import android.location.Location;

import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;

import java.util.List;

/**
 * The map: the user's position and the camera, its styles, the routes, the destination and the
 * vehicle's position.
 */
public interface MapViewPresenter {
    void showUsersLocation(Location location);

    void setDontFollowLocation();

    void setFollowLocation();

    void zoomToRealReach();

    void setMapStyle2D();

    void showRangeBlob(Location location, int range);

    void hideRangeBlob();

    void setMapStyle3D();

    void setMapNightStyle();

    void setMapDefaultStyle();

    void showDestinationPin(LatLng latLng);

    void zoomToTwoPoint(LatLng latLng1, LatLng latLng2);

    void hideDestinationPin();

    void zoomToRoute();

    /**
     * Takes the whole route list along with the id of the route to highlight.
     */
    void highlightRoute(int currentRouteId, List<RouteDetails> routes);

    void zoomToStreetLevel();

    void hideVehicleLocation();

    /**
     * updatetime is the timestamp from the vehicle's cloud position, as MapFragment passes it.
     */
    void showVehicleLocation(LatLng latLng, String vehicleImageUrl, long updatetime);

    void notifyLocationModuleNotInstalled();

    void notifyRequestFailed(RequestError requestError, String message);

    void hideLocatingProgress();

    void showLocatingProgress();

    void followHeading();

    void dontFollowHeading();
}
