// Stand-in for the Mapbox markerview plugin's MarkerView: an app view pinned to a position; its
// top-left corner sits on the position's view point, as the position update listener moves it.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Projection;

public class MarkerView {
    private final View view;
    private LatLng latLng;
    private OnPositionUpdateListener onPositionUpdateListener;
    private Projection projection;

    public MarkerView(@NonNull LatLng latLng, @NonNull View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public void setLatLng(@NonNull LatLng latLng) {
        this.latLng = latLng;
        update();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        onPositionUpdateListener = listener;
    }

    View getView() {
        return view;
    }

    /** Set while a manager shows the marker, null otherwise. */
    void setProjection(Projection projection) {
        this.projection = projection;
    }

    void update() {
        if (projection == null) {
            return;
        }
        PointF point = projection.toScreenLocation(latLng);
        if (onPositionUpdateListener != null) {
            point = onPositionUpdateListener.onUpdate(point);
        }
        view.setX(point.x);
        view.setY(point.y);
    }

    public interface OnPositionUpdateListener {
        PointF onUpdate(PointF pointF);
    }
}
