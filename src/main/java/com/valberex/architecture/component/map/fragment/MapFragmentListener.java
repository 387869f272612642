package com.valberex.architecture.component.map.fragment;

import com.valberex.architecture.component.shared.LatLng;

/**
 * The screen hosting the map.
 */
public interface MapFragmentListener {
    /**
     * Opens the route panel: to the given destination, or with the search when it is null.
     */
    void showNavigationInfoFragment(LatLng destination);
}
