/*
 * Wraps a Mapbox MapView and passes its gestures, taps and long presses to listeners that callers
 * register. afterViews gets the map, applies a day or night style, registers the gesture handlers
 * and polls until the style is fully loaded before it turns on the location component. Camera
 * helpers (zoom to a polyline, zoom to two points, street level, an explicit camera position) all
 * act through getMapAsync. A single destination pin is kept in a MarkerView that is created
 * lazily. The host must forward onResume and onPause, and it must set a SurfaceCreatedListener
 * before the style loads.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.PolyUtil;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "widget_map_view")
public class MapViewWidget extends RelativeLayout {
    /**
     * Assigned only in afterViews and never in edit mode. Methods that use it without a check
     * (onResume, onPause, showDestinationPin, setZoomSmooth) require afterViews to have run.
     */
    private MapView mapView;
    private SurfaceCreatedListener surfaceCreatedListener;
    private UserInteractedListener userInteractedListener;
    private LocationSelectedListener locationSelectedListener;
    private VehicleMapAnnotationClickListener mapAnnotationClickListener;
    private MarkerView markerView;
    private MarkerViewManager markerViewManager;
    @ViewById
    protected View mapOverlay;

    /**
     * Starts out already disposed, so onDetachedFromWindow can dispose it even when polling never
     * began.
     */
    private Disposable waitingForSyleSub = Disposables.disposed();

    public MapViewWidget(Context context) {
        super(context);
    }

    public MapViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        // The MapView needs the host's lifecycle calls, which this widget does not receive on its
        // own.
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        waitingForSyleSub.dispose();
    }

    public void onActionPan() {
        if (userInteractedListener != null) userInteractedListener.onUserInteracted();
    }

    public void onActionZoom() {
        if (userInteractedListener != null) userInteractedListener.onUserInteracted();
    }

    /**
     * A single tap reaches the listener with the raw Mapbox coordinate, and nothing else reacts to
     * it.
     */
    public void onSingleTap(LatLng point) {
        if (mapAnnotationClickListener != null) {
            mapAnnotationClickListener.onMapTapped(point);
        }
    }

    public void onRotateMap() {
        if (userInteractedListener != null) userInteractedListener.onUserInteracted();
    }

    public void onLongPress(LatLng point) {
        if (mapView == null || locationSelectedListener == null) return;
        // Converts the Mapbox coordinate into the app's own LatLng type before handing it on.
        locationSelectedListener.onLocationSelected(new com.valberex.architecture.component.shared.LatLng(
                point.getLatitude(),
                point.getLongitude()));
    }

    /**
     * The manager is built on the first call; each call removes the earlier pin and adds a new
     * marker.
     */
    public void showDestinationPin(com.valberex.architecture.component.shared.LatLng destination) {
        mapView.getMapAsync(mapboxMap -> {
            // The previous pin is removed first, so at most one destination pin shows.
            hideDestinationPin();
            if (markerViewManager == null) {
                markerViewManager = new MarkerViewManager(mapView, mapboxMap);
            }
            markerView = new MarkerView(Utils.convertToMapBox(destination), getPinView());
            // On every reposition the pin moves up by 60 dp, which is its own height.
            markerView.setOnPositionUpdateListener(point -> adjustPointToCenter(point));
            markerViewManager.addMarker(markerView);
        });
    }

    public void hideDestinationPin() {
        // Does nothing until a pin has been shown once.
        if (markerViewManager == null || markerView == null) return;
        markerViewManager.removeMarker(markerView);
    }

    public void zoomToPolyline(String encodedPolyline) {
        List<com.valberex.architecture.component.shared.LatLng> list = PolyUtil.decode(encodedPolyline);

        com.valberex.architecture.component.shared.LatLng mostDistantPointA = null;
        com.valberex.architecture.component.shared.LatLng mostDistantPointB = null;

        double maxDistance = 0.0;

        // Compares every pair in both orders to find the two points farthest apart. For 100 points
        // that is 10,000 distance calls.
        for (com.valberex.architecture.component.shared.LatLng i : list) {
            for (com.valberex.architecture.component.shared.LatLng j : list) {
                double distance = Utils.calculateDistance(i.latitude, i.longitude,
                        j.latitude, j.longitude);
                // The comparison is strict, so an empty list, a single point or identical points
                // leave both ends null and the method returns without zooming.
                if (distance > maxDistance) {
                    mostDistantPointA = i;
                    mostDistantPointB = j;
                    maxDistance = distance;
                }
            }
        }

        if (mostDistantPointA == null || mostDistantPointB == null) return;
        zoomToTwoPoints(mostDistantPointA, mostDistantPointB);
    }

    public void zoomToTwoPoints(com.valberex.architecture.component.shared.LatLng a,
                                com.valberex.architecture.component.shared.LatLng b) {
        // The interaction listener is told first, the same way a user gesture would tell it.
        if (userInteractedListener != null) userInteractedListener.onUserInteracted();
        com.valberex.architecture.component.shared.LatLng center =
                Utils.getMidPoint(a.latitude, a.longitude,
                        b.latitude, b.longitude);
        // Widens the span by 30% so that both points fit with a margin.
        double inset = 1.3;

        double distance = Utils.calculateDistance(
                a.latitude, a.longitude,
                b.latitude, b.longitude);

        double worldPixels = 5.24288E7;
        // The zoom level comes from half of the padded span compared with worldPixels, then is
        // lowered by two levels.
        double zoom = Utils.logOfBase(0.5, (distance * inset / 2) / worldPixels) - 2f;
        int duration = getResources().getInteger(android.R.integer.config_longAnimTime);
        // The zoom is applied at once, and then the camera animates to the midpoint at that same
        // zoom.
        setZoomSmooth(zoom, duration);
        setMapLocation(zoom, null, center.latitude, center.longitude, null, null);
    }

    public void setMapLocation(@Nullable Double zoom, @Nullable Double tilt, @Nullable Double latitude,
                               @Nullable Double longitude, @Nullable Double bearing, @Nullable Double yOffset) {
        // Each null argument is left out of the camera. The target is set only when both latitude
        // and longitude are given.
        CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
        if (zoom != null) cameraPosition.zoom(zoom);
        if (tilt != null) cameraPosition.tilt(tilt);
        if (bearing != null) cameraPosition.bearing(bearing);
        if (latitude != null && longitude != null) cameraPosition.target(new LatLng(latitude, longitude));
        // yOffset becomes top padding, which moves the target down on screen.
        if (yOffset != null) cameraPosition.padding(0, yOffset, 0, 0);
        if (mapView != null) {
            mapView.getMapAsync(mapboxMap -> mapboxMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 2000));
        } else {
            // With no map the request is only logged, and the camera does not move.
            Utils.loge("setMapLocation map null. tilt = " + tilt);
        }
    }

    public void zoomToStreetLevel() {
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // Street level is zoom 17, and this is also applied once the style loads.
        setZoomSmooth(17d, duration);
    }

    public void setSurfaceCreatedListener(SurfaceCreatedListener listener) {
        surfaceCreatedListener = listener;
    }

    public void setUserInteractedListener(UserInteractedListener listener) {
        userInteractedListener = listener;
    }

    public void setLocationSelectedListener(LocationSelectedListener listener) {
        locationSelectedListener = listener;
    }

    @AfterViews
    void afterViews() {
        // In the layout preview the map is never set up, so mapView stays null.
        if (isInEditMode()) return;
        mapView = findViewById(R.id.mapViewHolder);
        // Passes no saved state, so the map does not restore an earlier camera.
        mapView.onCreate(null);
        mapView.getMapAsync(mapboxMap -> {
            mapboxMap.setStyle(getStyle(),
                    style -> {
                        // The listener is called with no null check, so it must be set before the
                        // style finishes loading.
                        surfaceCreatedListener.onSurfaceCreated(mapView);
                        zoomToStreetLevel();
                    });
            // Poll until the style has fully loaded before enabling the location component
            mapboxMap.getStyle(style -> {
                // Checks every 100 ms on the main thread. Location is enabled once, when the style
                // is fully loaded, and then polling stops. If the style never fully loads, polling
                // continues until the widget leaves its window.
                waitingForSyleSub = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(interval -> {
                            if (style.isFullyLoaded()) {
                                enableLocationComponent(mapboxMap, style);
                                waitingForSyleSub.dispose();
                            }
                        });
            });
            // The gesture handlers are added as soon as the map is ready, without waiting for the
            // style.
            setUpMap(mapboxMap);
        });
    }

    private String getStyle() {
        // Only an explicit MODE_NIGHT_YES selects the dark style. Following the system, or any
        // other mode, gives the streets style.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            return "mapbox://styles/mapbox/dark-v10";
        }
        return "mapbox://styles/mapbox/streets-v11";
    }

    private PointF adjustPointToCenter(PointF point) {
        return new PointF(
                point.x - Utils.dpToPx(getContext(), 0f),
                point.y - Utils.dpToPx(getContext(), 60f));
    }

    private View getPinView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.nav_finish_flag));
        // The 60 by 60 dp size matches the offset in adjustPointToCenter.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(Utils.dpToPx(getContext(), 60f)),
                Math.round(Utils.dpToPx(getContext(), 60f))));
        return imageView;
    }

    private void setUpMap(@NonNull MapboxMap mapboxMap) {
        mapboxMap.addOnMapLongClickListener(point -> {
            onLongPress(point);
            // Returning false leaves the event unconsumed, so other map listeners still receive
            // it.
            return false;
        });
        mapboxMap.addOnMapClickListener(point -> {
            onSingleTap(point);
            return false;
        });
        // Scaling reports on its start and on every step, and rotation does the same below.
        // Panning reports only when it starts.
        mapboxMap.addOnScaleListener(new MapboxMap.OnScaleListener() {
            @Override
            public void onScaleBegin(@NonNull StandardScaleGestureDetector detector) {
                onActionZoom();
            }

            @Override
            public void onScale(@NonNull StandardScaleGestureDetector detector) {
                onActionZoom();
            }

            @Override
            public void onScaleEnd(@NonNull StandardScaleGestureDetector detector) {

            }
        });
        mapboxMap.addOnRotateListener(new MapboxMap.OnRotateListener() {
            @Override
            public void onRotateBegin(@NonNull RotateGestureDetector detector) {
                onRotateMap();
            }

            @Override
            public void onRotate(@NonNull RotateGestureDetector detector) {
                onRotateMap();
            }

            @Override
            public void onRotateEnd(@NonNull RotateGestureDetector detector) {

            }
        });
        mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
            @Override
            public void onMoveBegin(@NonNull MoveGestureDetector detector) {
                onActionPan();
            }

            @Override
            public void onMove(@NonNull MoveGestureDetector detector) {

            }

            @Override
            public void onMoveEnd(@NonNull MoveGestureDetector detector) {

            }
        });
    }

    private void enableLocationComponent(@NonNull MapboxMap mapboxMap, @NonNull Style loadedMapStyle) {
        // Activation needs a fully loaded style, which is why this runs only from the polling
        // loop.
        LocationComponentActivationOptions locationComponentActivationOptions =
                LocationComponentActivationOptions.builder(mapView.getContext(), loadedMapStyle)
                        .build();

        LocationComponent locationComponent = mapboxMap.getLocationComponent();
        locationComponent.activateLocationComponent(locationComponentActivationOptions);
        locationComponent.setLocationComponentEnabled(true);
        locationComponent.setCameraMode(24);
        locationComponent.setRenderMode(4);
    }

    private void setZoomSmooth(Double zoom, int duration) {
        mapView.getMapAsync(mapboxMap ->
                mapboxMap.setCameraPosition(new CameraPosition.Builder().zoom(zoom).build()));
    }

    public interface SurfaceCreatedListener {
        void onSurfaceCreated(MapView mapView);
    }

    public interface LocationSelectedListener {
        void onLocationSelected(com.valberex.architecture.component.shared.LatLng latLng);
    }

    public interface UserInteractedListener {
        void onUserInteracted();
    }

    /**
     * The only tap listener, and it is not public.
     */
    interface VehicleMapAnnotationClickListener {
        void onMapTapped(LatLng position);
    }

    public interface AnnotationClickListener {
        void onAnnotationClicked(int annotationId);
    }
}
