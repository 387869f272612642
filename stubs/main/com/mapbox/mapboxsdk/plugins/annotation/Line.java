// Stand-in for the Mapbox annotation plugin's Line: a line a LineManager keeps (nothing is drawn).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.LineString;

public class Line {
    private final long id;
    private final LineString geometry;
    private final String lineColor;
    private final Float lineWidth;

    Line(long id, LineOptions options) {
        this.id = id;
        this.geometry = options.geometry;
        this.lineColor = options.lineColor;
        this.lineWidth = options.lineWidth;
    }

    public long getId() {
        return id;
    }

    public LineString getGeometry() {
        return geometry;
    }

    public String getLineColor() {
        return lineColor;
    }

    public Float getLineWidth() {
        return lineWidth;
    }
}
