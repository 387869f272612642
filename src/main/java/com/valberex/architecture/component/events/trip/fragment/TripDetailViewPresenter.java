/*
 * Operations the trip detail controller calls to update the screen. They cover the loading and
 * deleting states, the metric map, the per-sample graph and route, button visibility, the
 * highlighted point and lifecycle forwarding.
 */
package com.valberex.architecture.component.events.trip.fragment;

import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;

import java.util.HashMap;
import java.util.List;

/**
 * The trip detail screen as its controller drives it.
 */
public interface TripDetailViewPresenter {
    void notifyRequestFailed(RequestError e, String message);

    void showFavouriteButton();

    void showUnfavouriteButton();

    void hideDeleteButton();

    void showDeleteButton();

    void showLoading();

    /**
     * Keys are the constants of TripDetailView; values are already formatted with their units.
     */
    void showTripDetails(HashMap<String, String> tripMetrics);

    void showDeletingTrip();

    void hideDeletingTrip();

    /**
     * All the arrays and the point list share one index per sample.
     */
    void showTripGraphView(int[] sampleTimeSecs, String distanceUnit, Double[] distances, Integer[] cadenceInRPMS,
                           Double[] speeds, Double[] heights, List<LatLng> epoints);

    void hideTripGraphView();

    void showTripRoute(String polyLine);

    void highLightTripPoint(LatLng latLng, Integer soc, String socUnit, String label,
                            String speed, String speedUnit, String torque, String torqueUnit,
                            String cadence, String cadenceUnit, String height, String heightUnit);

    void hideTripRoute();

    void onPause();

    void onResume();
}
