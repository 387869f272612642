/*
 * Callbacks the map view sends to its controller: the map is ready, the user touched it, or a
 * position was chosen.
 */
package com.valberex.architecture.component.map.fragment;

import com.valberex.architecture.component.shared.LatLng;

/**
 * What happens on the map.
 */
public interface MapViewListener {
    void onMapReady();

    void onUserInteracted();

    void onLocationSelected(LatLng latLng);
}
