// Stand-in for the Mapbox Maps SDK for Android's Style: nothing is drawn; it keeps the style URI and
// the sources, layers and images the app adds, under their ids.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.HashMap;
import java.util.Map;

public class Style {
    private final String uri;
    private final Map<String, GeoJsonSource> sources = new HashMap<>();
    private final Map<String, Layer> layers = new HashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    boolean fullyLoaded;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void addSource(@NonNull GeoJsonSource source) {
        sources.put(source.getId(), source);
    }

    public GeoJsonSource getSource(String id) {
        return sources.get(id);
    }

    public void addLayer(@NonNull Layer layer) {
        layers.put(layer.getId(), layer);
    }

    public Layer getLayer(String id) {
        return layers.get(id);
    }

    public void addImage(@NonNull String name, @NonNull Bitmap image) {
        images.put(name, image);
    }

    public Bitmap getImage(String name) {
        return images.get(name);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }
}
