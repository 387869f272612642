package com.valberex.architecture.component.events.trip.fragment;

/**
 * What the trip detail screen reports to its controller.
 */
public interface TripDetailViewListener {
    void onTripPointHighlighted(int sampleIndex);

    void onDeleteTripClicked();

    void onMapReady();

    void onFavouriteClicked();

    void onUnfavouriteClicked();

    void onShareClicked();
}
