// Stand-in for the Mapbox Maps SDK for Android's MapboxMap: keeps the camera, the style and the
// location component, loads a style on a later turn of the main thread (nothing is fetched or
// drawn), and calls the app's click, long-click, move, scale and rotate listeners from the touches
// that its MapView gets, moving the camera as the gestures do.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.android.gestures.StandardGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private static final double MAX_ZOOM = 25.5;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final Projection projection;
    private final AndroidGesturesManager gestures;
    private final List<Style.OnStyleLoaded> styleWaiting = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private final List<OnMoveListener> moveListeners = new ArrayList<>();
    private final List<OnScaleListener> scaleListeners = new ArrayList<>();
    private final List<OnRotateListener> rotateListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0, new double[4]);
    private Style style;

    MapboxMap(MapView mapView) {
        projection = new Projection(this, mapView);
        // Only tap, long-press, move, scale and rotate gestures are wired, so a double tap does
        // not zoom and no gesture tilts the camera, unlike the SDK, which has both.
        gestures = new AndroidGesturesManager(mapView.getContext());
        gestures.setStandardGestureListener(new StandardGestureDetector.SimpleStandardOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                LatLng point = projection.fromScreenLocation(new PointF(event.getX(), event.getY()));
                for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
                    if (listener.onMapClick(point)) {
                        break;
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                LatLng point = projection.fromScreenLocation(new PointF(event.getX(), event.getY()));
                for (OnMapLongClickListener listener : new ArrayList<>(longClickListeners)) {
                    if (listener.onMapLongClick(point)) {
                        break;
                    }
                }
            }
        });
        // A drag always pans here, with no scroll-gestures setting to check, unlike the SDK, whose
        // UiSettings can turn scrolling off.
        gestures.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                for (OnMoveListener listener : new ArrayList<>(moveListeners)) listener.onMoveBegin(detector);
                return true;
            }

            @Override
            public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
                PointF center = projection.center(camera);
                setCameraPosition(new CameraPosition.Builder().target(projection.fromScreenLocation(
                        new PointF(center.x + distanceX, center.y + distanceY))).build());
                for (OnMoveListener listener : new ArrayList<>(moveListeners)) listener.onMove(detector);
                return true;
            }

            // The velocities are ignored, so the camera stops where the drag ends, while the SDK
            // flings the map on after a quick drag.
            @Override
            public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
                for (OnMoveListener listener : new ArrayList<>(moveListeners)) listener.onMoveEnd(detector);
            }
        });
        // A pinch always zooms here, with no zoom-gestures setting to check, unlike the SDK, whose
        // UiSettings can turn zooming off.
        gestures.setStandardScaleGestureListener(new StandardScaleGestureDetector.StandardOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(StandardScaleGestureDetector detector) {
                for (OnScaleListener listener : new ArrayList<>(scaleListeners)) listener.onScaleBegin(detector);
                return true;
            }

            @Override
            public boolean onScale(StandardScaleGestureDetector detector) {
                double zoom = camera.zoom + Math.log(detector.getScaleFactor()) / Math.log(2);
                setCameraPosition(new CameraPosition.Builder().zoom(Math.max(0, zoom)).build());
                for (OnScaleListener listener : new ArrayList<>(scaleListeners)) listener.onScale(detector);
                return true;
            }

            // The velocities are ignored, so zooming stops with the fingers, while the SDK lets a
            // quick pinch carry on.
            @Override
            public void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY) {
                for (OnScaleListener listener : new ArrayList<>(scaleListeners)) listener.onScaleEnd(detector);
            }
        });
        gestures.setRotateGestureListener(new RotateGestureDetector.OnRotateGestureListener() {
            @Override
            public boolean onRotateBegin(RotateGestureDetector detector) {
                if (!uiSettings.isRotateGesturesEnabled()) {
                    return false;
                }
                for (OnRotateListener listener : new ArrayList<>(rotateListeners)) listener.onRotateBegin(detector);
                return true;
            }

            @Override
            public boolean onRotate(RotateGestureDetector detector, float rotationDegreesSinceLast, float rotationDegreesSinceFirst) {
                setCameraPosition(new CameraPosition.Builder().bearing(camera.bearing - rotationDegreesSinceLast).build());
                for (OnRotateListener listener : new ArrayList<>(rotateListeners)) listener.onRotate(detector);
                return true;
            }

            // The velocities are ignored, so rotating stops with the fingers, while the SDK lets a
            // quick twist carry on.
            @Override
            public void onRotateEnd(RotateGestureDetector detector, float velocityX, float velocityY, float angularVelocity) {
                for (OnRotateListener listener : new ArrayList<>(rotateListeners)) listener.onRotateEnd(detector);
            }
        });
    }

    /**
     * The style loads on a later turn of the main thread; then the callback runs, and after it
     * whoever waits in getStyle. A style set again before that replaces this one unannounced.
     */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        Style loading = new Style(uri);
        style = loading;
        handler.post(() -> {
            if (style != loading) {
                return;
            }
            loading.fullyLoaded = true;
            if (callback != null) {
                callback.onStyleLoaded(loading);
            }
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleWaiting);
            styleWaiting.clear();
            for (Style.OnStyleLoaded each : waiting) {
                each.onStyleLoaded(loading);
            }
        });
    }

    /** Calls back at once when a style is loaded, else when the next one is. */
    public void getStyle(@NonNull Style.OnStyleLoaded callback) {
        if (style != null && style.isFullyLoaded()) {
            callback.onStyleLoaded(style);
        } else {
            styleWaiting.add(callback);
        }
    }

    /** The loaded style, or null while none is. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Takes over the values that the position sets and keeps the others. */
    public void setCameraPosition(@NonNull CameraPosition position) {
        camera = new CameraPosition(
                position.target != null ? position.target : camera.target,
                position.zoom >= 0 ? Math.min(MAX_ZOOM, position.zoom) : camera.zoom,
                position.tilt >= 0 ? position.tilt : camera.tilt,
                position.bearing >= 0 ? position.bearing : camera.bearing,
                position.padding != null ? position.padding : camera.padding);
        notifyCameraMoved();
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition());
    }

    /** Nothing is drawn, so easing jumps there at once. */
    public void easeCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition());
    }

    /** Nothing is drawn, so the animation jumps there at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        setCameraPosition(update.getCameraPosition());
    }

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void addOnMapLongClickListener(@NonNull OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void addOnMoveListener(@NonNull OnMoveListener listener) {
        moveListeners.add(listener);
    }

    public void addOnScaleListener(@NonNull OnScaleListener listener) {
        scaleListeners.add(listener);
    }

    public void addOnRotateListener(@NonNull OnRotateListener listener) {
        rotateListeners.add(listener);
    }

    public void addOnCameraMoveListener(@NonNull OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }

    void notifyCameraMoved() {
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
    }

    public interface OnMapClickListener {
        /** Returns true when it used the click, so later listeners don't get it. */
        boolean onMapClick(@NonNull LatLng point);
    }

    public interface OnMapLongClickListener {
        /** Returns true when it used the long click, so later listeners don't get it. */
        boolean onMapLongClick(@NonNull LatLng point);
    }

    public interface OnMoveListener {
        void onMoveBegin(@NonNull MoveGestureDetector detector);

        void onMove(@NonNull MoveGestureDetector detector);

        void onMoveEnd(@NonNull MoveGestureDetector detector);
    }

    public interface OnScaleListener {
        void onScaleBegin(@NonNull StandardScaleGestureDetector detector);

        void onScale(@NonNull StandardScaleGestureDetector detector);

        void onScaleEnd(@NonNull StandardScaleGestureDetector detector);
    }

    public interface OnRotateListener {
        void onRotateBegin(@NonNull RotateGestureDetector detector);

        void onRotate(@NonNull RotateGestureDetector detector);

        void onRotateEnd(@NonNull RotateGestureDetector detector);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }
}
