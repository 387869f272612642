// Stand-in for the Mapbox Maps SDK for Android's LineLayer (see Layer).
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
