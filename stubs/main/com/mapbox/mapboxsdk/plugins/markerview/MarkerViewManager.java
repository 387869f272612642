// Stand-in for the Mapbox markerview plugin's MarkerViewManager: adds the markers' views to the map
// view and moves them with the camera.
package com.mapbox.mapboxsdk.plugins.markerview;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's manager, this one has no onDestroy, so its camera listener stays on the map as
 * long as the map lives.
 */
public class MarkerViewManager {
    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final List<MarkerView> markers = new ArrayList<>();

    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        mapboxMap.addOnCameraMoveListener(() -> {
            for (MarkerView marker : markers) {
                marker.update();
            }
        });
    }

    public void addMarker(@NonNull MarkerView markerView) {
        if (markers.contains(markerView)) {
            return;
        }
        markers.add(markerView);
        mapView.addView(markerView.getView());
        markerView.setProjection(mapboxMap.getProjection());
        markerView.update();
    }

    public void removeMarker(@NonNull MarkerView markerView) {
        if (markers.remove(markerView)) {
            mapView.removeView(markerView.getView());
            markerView.setProjection(null);
        }
    }
}
