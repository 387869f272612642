// Stand-in for the Mapbox Maps SDK for Android's Projection: converts between positions and view
// pixels for a flat (untilted, north-up) Web Mercator map of 512 dp tiles around the camera target.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private static final double TILE_SIZE_DP = 512;
    private static final double MAX_LATITUDE = 85.05112878;
    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        PointF center = center(camera);
        return new PointF(
                (float) (center.x + (x(latLng.getLongitude()) - x(camera.target.getLongitude())) * size),
                (float) (center.y + (y(latLng.getLatitude()) - y(camera.target.getLatitude())) * size));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        PointF center = center(camera);
        double x = x(camera.target.getLongitude()) + (point.x - center.x) / size;
        double y = y(camera.target.getLatitude()) + (point.y - center.y) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** The view point the camera target is shown at: the middle of the view inside the padding. */
    PointF center(CameraPosition camera) {
        double[] padding = camera.padding;
        return new PointF((float) ((view.getWidth() + padding[0] - padding[2]) / 2),
                (float) ((view.getHeight() + padding[1] - padding[3]) / 2));
    }

    private double worldSize(double zoom) {
        return TILE_SIZE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
