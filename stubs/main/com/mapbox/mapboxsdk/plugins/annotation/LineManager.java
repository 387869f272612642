// Stand-in for the Mapbox annotation plugin's LineManager: keeps the lines it creates, under their
// ids, until they are deleted (nothing is drawn).
package com.mapbox.mapboxsdk.plugins.annotation;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.List;

public class LineManager {
    private final LongSparseArray<Line> lines = new LongSparseArray<>();
    private long nextId;

    public LineManager(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap, @NonNull Style style) {
    }

    public Line create(LineOptions options) {
        Line line = new Line(nextId++, options);
        lines.put(line.getId(), line);
        return line;
    }

    /** Lines this manager did not create, or has deleted, are passed over. */
    public void delete(List<Line> annotations) {
        for (Line line : annotations) {
            lines.remove(line.getId());
        }
    }

    public LongSparseArray<Line> getAnnotations() {
        return lines;
    }
}
