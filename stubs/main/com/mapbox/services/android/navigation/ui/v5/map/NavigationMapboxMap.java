// Stand-in for the Mapbox Navigation SDK's NavigationMapboxMap: holds the navigation view's map.
package com.mapbox.services.android.navigation.ui.v5.map;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public class NavigationMapboxMap {
    private final MapboxMap mapboxMap;

    public NavigationMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public MapboxMap retrieveMap() {
        return mapboxMap;
    }
}
