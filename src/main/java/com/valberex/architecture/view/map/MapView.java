/*
 * Shows a map surface and, while the navigation state model is true, swaps it for a turn-by-turn
 * navigation view that follows the route picked in highlightRoute. The map surface arrives through
 * onSurfaceCreated and is stored in mapView, and every camera, route-line and vehicle-marker call
 * goes through mapView.getMapAsync. highlightRoute stores the selected route in the static
 * currentRoute, which startNav later reads, so a route must be highlighted before navigation
 * starts. During navigation, each banner instruction and each progress update is pushed into a
 * BehaviorSubject. setUpRouteInstructions pairs the latest of both and turns them into entities
 * for the next-turn and navigation-info models.
 */
package com.valberex.architecture.view.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.map.fragment.MapViewListener;
import com.valberex.architecture.component.map.fragment.MapViewPresenter;
import com.valberex.architecture.component.map.model.FollowLocationModel;
import com.valberex.architecture.component.navigation.info.fragment.ArriveModel;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.MapViewWidget;
import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.ManeuverModifier;
import com.mapbox.api.directions.v5.models.StepManeuver;
import com.mapbox.core.constants.Constants;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Line;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.mapbox.mapboxsdk.utils.ColorUtils;
import com.mapbox.services.android.navigation.ui.v5.NavigationView;
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions;
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.SpeechAnnouncementListener;
import com.mapbox.services.android.navigation.ui.v5.voice.SpeechAnnouncement;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EView
public class MapView extends BaseView implements MapViewPresenter, MapViewWidget.SurfaceCreatedListener,
        MapViewWidget.UserInteractedListener, MapViewWidget.LocationSelectedListener{

    /**
     * Camera pitch in degrees, applied by setMapStyle3D.
     */
    public static final double TILT = 60d;
    /**
     * Zoom used in 2D mode by getZoomLevel, and the zoom of the initial camera when navigation
     * starts.
     */
    public static final double ZOOM_STREET_LEVEL = 17d;
    /**
     * Zoom that getZoomLevel returns while mapstyle3D is true.
     */
    public static final double ZOOM_3D_LEVEL = 19d;
    /**
     * One tag shared by showLocatingProgress and hideLocatingProgress, so the hide call targets
     * the dialog the show call opened.
     */
    private static final String PROGRESS_DIALOG_TAG_LOCATING_VEHICLE = "com.valberex.architecture.view.vehiclelocation.VehicleLocationView.PROGRESS_DIALOG_TAG_LOCATING_VEHICLE";
    /**
     * Value in dp that setMapStyle3D converts to pixels and passes as top camera padding. This
     * pushes the followed point below the middle of the screen.
     */
    private static final float FOLLOW_MARGIN_TOP = 280;
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static, so every instance shares it. highlightRoute writes it, and startNav dereferences it
     * without a check for the directions route and the start position.
     */
    private static RouteDetails currentRoute;

    /**
     * Holds the plain map, plus the hider, mapViewHolder, map_nav_frame and click_detector views
     * that startNav and stopNav toggle.
     */
    @ViewById
    MapViewWidget mapViewWidget;

    @SystemService
    LayoutInflater layoutInflater;
    private static final String ROUTE_LAYER_ID = "route-layer-id";
    private static final String ICON_LAYER_ID = "icon-layer-id";
    private static final String ROUTE_SOURCE_ID = "route-source-id";
    private static final String ICON_SOURCE_ID = "icon-source-id";


    // Red Marker pin icon's ID
    private static final String RED_PIN_ICON_ID = "red-pin-icon-id";
    /**
     * Current vehicle callout marker. It is replaced on each showVehicleLocation call and removed
     * by hideVehicleLocation.
     */
    MarkerView markerView;
    /**
     * Created on the first showVehicleLocation callback and reused afterwards, so every marker is
     * added to and removed from one manager.
     */
    private MarkerViewManager markerViewManager;
    /**
     * Latest fix passed to showUsersLocation. setFollowLocation reuses it to recenter, and it is
     * null until the first fix arrives.
     */
    private Location lastLocation;

    /**
     * Set through setListener. onSurfaceCreated, zoomToRealReach, zoomToRoute and the interaction
     * callbacks call it without a null check, so it must be set before any of them runs.
     */
    MapViewListener listener;
    /**
     * Null until onSurfaceCreated. Camera, route-clearing and vehicle-marker methods check it, but
     * highlightRoute and getLineManager use it directly.
     */
    private com.mapbox.mapboxsdk.maps.MapView mapView;


    /**
     * Registered for orientation updates in onResume and unregistered in onPause; both callbacks
     * ignore what they receive.
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * BehaviorSubject replays its latest value to subscribers. combineLatest in
     * setUpRouteInstructions therefore stays silent until both a banner and a progress value have
     * arrived.
     */
    BehaviorSubject<BannerInstructions> lastBannerInstruction = BehaviorSubject.create();
    BehaviorSubject<RouteProgress> lastRouteProgress = BehaviorSubject.create();
    /**
     * Non-null only between startNav and a stopNav that ran after initialize called back. Other
     * methods null-check it to tell whether navigation is showing.
     */
    CMNavigationView mapNavigationView;

    /**
     * Becomes true only inside the initialize callback in startNav, and false again when stopNav
     * removes the view. Until then stopNav leaves the navigation view attached and the plain map
     * hidden.
     */
    private boolean ready = false;

    /**
     * Drives navigation from the model: a true value builds a new navigation view through
     * startNav, and a false value tears it down through stopNav.
     */
    private ObservableListener navigationBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if(navigationStateModel.getData()){
                startNav();
            } else {
                stopNav();
            }
        }
    };

    @Bean
    protected ModelListenerBinderImpl modelListenerBinder;
    @Bean
    NavigationStateModel navigationStateModel;
    @Bean
    NavigationInfoModel navigationInfoModel;
    @Bean
    NextTurnInfoModel nextTurnInfoModel;
    @Bean
    RouteCalculationDestinationModel routeCalculationDestinationModel;
    @Bean
    ArriveModel arriveModel;

    @SystemService
    SensorManager sensorManager;
    @Bean
    FollowLocationModel followLocationModel;
    private boolean mapstyle3D = false;

    private List<Line> lines = new ArrayList<>();
    private Disposable disp;

    /**
     * Clears every drawn route line once the route calculation model no longer holds a
     * destination.
     */
    private ObservableListener routeCalcBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if(!routeCalculationDestinationModel.isDataAvailable()) {
                clearAllRoutes();
            }
        }
    };
    /**
     * Created lazily by getLineManager. Every line in lines comes from this one manager, which is
     * what lets clearAllRoutes delete them with it.
     */
    private LineManager lineManager;

    private void startNav() {
        // The hider covers the area from here until updateInstructions receives the first banner
        // instruction.
        final View hider = mapViewWidget.findViewById(R.id.hider);
        mapViewWidget.findViewById(R.id.mapViewHolder).setVisibility(View.INVISIBLE);
        hider.setVisibility(View.VISIBLE);

        // A fresh navigation view is created on each start and filled to the size of
        // map_nav_frame.
        mapNavigationView = new CMNavigationView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapNavigationView.setLayoutParams(params);
        ((FrameLayout)mapViewWidget.findViewById(R.id.map_nav_frame)).addView(mapNavigationView);
        // The view is not attached to an activity lifecycle, so its lifecycle is driven by hand
        // here. stopNav mirrors these calls in reverse order.
        mapNavigationView.onCreate(null);
        mapNavigationView.onStart();
        mapNavigationView.onResume();
        Utils.logd(" currentRoute : " + currentRoute);
        // The callback runs once the navigation view is ready. Setting ready here is what later
        // allows stopNav to tear the view down.
        mapNavigationView.initialize(isRunning -> {
            ready = true;
            NavigationViewOptions options = NavigationViewOptions.builder()
                    .directionsRoute(currentRoute.getDirectionsRoute())
                    .shouldSimulateRoute(false)
                    .speechAnnouncementListener(new SpeechAnnouncementListener(){

                        @Override
                        public SpeechAnnouncement willVoice(final SpeechAnnouncement announcement) {
                            return announcement;
                        }
                    })
                    .bannerInstructionsListener(bannerInstructions -> {
                        // Every banner is forwarded to lastBannerInstruction, where
                        // setUpRouteInstructions reads it.
                        turnEvent(bannerInstructions);
                        return null;
                    })
                    .routeListener(new RouteListener() {
                        @Override
                        public boolean allowRerouteFrom(Point offRoutePoint) {
                            // Returning true allows a reroute from any off-route point.
                            return true;
                        }

                        @Override
                        public void onOffRoute(Point offRoutePoint) {

                        }

                        @Override
                        public void onRerouteAlong(DirectionsRoute directionsRoute) {

                        }

                        @Override
                        public void onFailedReroute(String errorMessage) {

                        }

                        @Override
                        public void onArrival() {
                            // Arrival only sets the arrive model; the navigation view stays until
                            // the navigation state turns false.
                            arrived();
                        }
                    })
                    .progressChangeListener((location, routeProgress) -> {
                        // Each progress update feeds lastRouteProgress, which re-triggers the
                        // combined banner-and-progress subscription.
                        onUpdateNavigationState(routeProgress);
                    })
                    .build();
            mapNavigationView.updateWayNameVisibility(false);
            mapNavigationView.startNavigation(options);

            // Rotation is turned off on the navigation map as well, matching the plain map set up
            // in onSurfaceCreated.
            mapNavigationView.retrieveNavigationMapboxMap().retrieveMap().getUiSettings().setRotateGesturesEnabled(false);
            // The built-in instruction and route panels are hidden. Turn and progress data reach
            // the UI through nextTurnInfoModel and navigationInfoModel instead.
            applyNavBoxUiHacks(mapNavigationView);
        }, getInitCameraPosition(currentRoute.start));

        // The listener returns false, so touches still reach the views underneath while each one
        // is reported as user interaction.
        findViewById(R.id.click_detector).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onUserInteracted();
                return false;
            }
        });
    }

    /**
     * Builds a camera on the route start at street zoom (17) with no tilt or bearing, used by the
     * navigation view before the route starts.
     */
    private CameraPosition getInitCameraPosition(LatLng latLng) {
        return new CameraPosition.Builder()
                .target(Utils.convertToMapBox(latLng))
                .zoom(ZOOM_STREET_LEVEL)
                .build();
    }

    /**
     * The arrive flag is reset even when navigation never started. Teardown runs only after
     * initialize has called back, and leaves no navigation view and no ready flag behind.
     */
    private void stopNav() {
        // The arrival flag is reset on every stop, before the ready check.
        arriveModel.setData(false);
        if(mapNavigationView!=null && ready) {
            try {
                // If stopNavigation throws a NullPointerException, it is only logged, so the
                // lifecycle teardown and view removal below still run.
                mapNavigationView.stopNavigation();
            } catch (NullPointerException e) {
                Utils.loge("Removing nav through null pointer");
            }
            // Started by hand in startNav, so paused, stopped and destroyed by hand too.
            mapNavigationView.onPause();
            mapNavigationView.onStop();
            mapNavigationView.onDestroy();
            ((FrameLayout)mapViewWidget.findViewById(R.id.map_nav_frame)).removeView(mapNavigationView);
            mapViewWidget.findViewById(R.id.hider).setVisibility(View.INVISIBLE);
            mapViewWidget.findViewById(R.id.mapViewHolder).setVisibility(View.VISIBLE);
            // Nulling the field makes the null checks in setFollowLocation, zoomToRealReach and
            // zoomToStreetLevel skip the navigation camera.
            mapNavigationView = null;
            ready = false;

        }
    }

    final void arrived() {
        // Called from the route listener's onArrival.
        arriveModel.setData(true);
    }

    /**
     * Panels set to INVISIBLE stop receiving touches. The recenter button and way name get alpha 0
     * instead, which keeps them in layout and still touchable while not drawn.
     */
    private void applyNavBoxUiHacks(NavigationView mapNavigationView) {
        mapNavigationView.findViewById(R.id.instructionView).setVisibility(View.INVISIBLE);
        mapNavigationView.findViewById(R.id.routeInfoBottomSheetView).setVisibility(View.INVISIBLE);
        mapNavigationView.findViewById(R.id.recenterBtn).setAlpha(0f);
        mapNavigationView.findViewById(R.id.wayNameView).setAlpha(0f);
    }

    @Override
    protected void afterViews() {
        // The base class runs first. The widget listeners, model bindings and instruction
        // subscription set up below need the injected fields.
        super.afterViews();

        this.mapViewWidget.setSurfaceCreatedListener(this);
        mapViewWidget.setUserInteractedListener(this);
        mapViewWidget.setLocationSelectedListener(this);
        // bind records each model–listener pair on modelListenerBinder. onResume and onPause then
        // call createAllBindings and removeAllBindings on that same binder.
        modelListenerBinder.bind(navigationStateModel, navigationBinder);
        modelListenerBinder.bind(routeCalculationDestinationModel, routeCalcBinder);
        setUpRouteInstructions();

    }

    private void setUpRouteInstructions() {
        // After both subjects hold a value, each new banner or progress emits a pair made of the
        // new value and the other subject's latest. The subscription is kept in disp.
        disp = Observable.combineLatest(lastBannerInstruction, lastRouteProgress, new BiFunction<BannerInstructions, RouteProgress, Pair<BannerInstructions, RouteProgress>>() {
            @Override
            public Pair<BannerInstructions, RouteProgress> apply(BannerInstructions bannerInstructions, RouteProgress routeProgress) throws Exception {
                return new Pair<>(bannerInstructions, routeProgress);
            }
        })
        .subscribe(new Consumer<Pair<BannerInstructions, RouteProgress>>() {
            @Override
            public void accept(Pair<BannerInstructions, RouteProgress> bannerInstructionsRouteProgressPair) throws Exception {
                BannerInstructions banner = bannerInstructionsRouteProgressPair.first;
                RouteProgress progress = bannerInstructionsRouteProgressPair.second;

                String primary = banner.primary().text();
                String type = banner.primary().type();
                String modifer = banner.primary().modifier();
                String drivingSide = banner.primary().drivingSide();
                double angle = 0d;

                // The roundabout or rotary exit angle comes from the banner's degrees, and is 0
                // when degrees is absent or the maneuver is of another type.
                if(type.contains(StepManeuver.ROUNDABOUT)|| type.contains(StepManeuver.ROTARY)) {
                    angle = banner.primary().degrees()!=null ? banner.primary().degrees() : 0d;
                }

                // Turn direction in degrees derived from the maneuver modifier
                int turnAngle = 0;
                // Example: "slight right" gives 40, "sharp left" gives -120 and "uturn" gives 180.
                // A null modifier, or any modifier not listed, such as "straight", stays 0.
                if(modifer!=null) {
                    switch (modifer) {
                        case ManeuverModifier.UTURN:
                            turnAngle = 180;
                            break;
                        case ManeuverModifier.SHARP_LEFT:
                            turnAngle = -120;
                            break;
                        case ManeuverModifier.LEFT:
                            turnAngle = -80;
                            break;
                        case ManeuverModifier.SLIGHT_LEFT:
                            turnAngle = -40;
                            break;
                        case ManeuverModifier.SHARP_RIGHT:
                            turnAngle = 120;
                            break;
                        case ManeuverModifier.RIGHT:
                            turnAngle = 80;
                            break;
                        case ManeuverModifier.SLIGHT_RIGHT:
                            turnAngle = 40;
                            break;
                    }
                }




                // In milliseconds; casting truncates toward zero.
                int duration = (int) (progress.durationRemaining() * 1000);
                // Distance is truncated to whole units the same way duration is, e.g. 1234.9
                // becomes 1234, and a duration of 83.4567 becomes 83456.
                int distanceRemaining = (int) progress.distanceRemaining();
                // Takes the exit number of the current step's maneuver, or 0 when it has none.
                int exitNumber = progress.currentLegProgress().currentStep().maneuver().exit()!=null ? progress.currentLegProgress().currentStep().maneuver().exit() : 0;
                int thisStepRemaining = (int) progress.currentLegProgress().currentStepProgress().distanceRemaining();

                float total = (float) progress.currentLegProgress().currentStep().distance();


                // An int divided by a float gives float division. Example: 150 remaining of a
                // 600-long step gives 100 × 0.25 = 25.
                float percentRemaining = 100 * (thisStepRemaining / total);

                // The next-turn entity is published first, then the navigation-info entity, on
                // every combined emission.
                nextTurnInfoModel.setData(new NextTurnInfoModel.Entity(turnAngle, exitNumber, primary, type, modifer, angle, drivingSide));
                navigationInfoModel.setData(new NavigationInfoModel.Entity(percentRemaining, duration, distanceRemaining, thisStepRemaining));
            }
        });
    }

    /**
     * findViewById may return null when the map layout lacks a view, so each view is hidden only
     * if it was found.
     */
    private void applyMapHacks(com.mapbox.mapboxsdk.maps.MapView mapView) {
        View logoview = mapView.findViewById(R.id.logoView);
        if(logoview!=null) {
            logoview.setVisibility(View.INVISIBLE);
        }
        View attributionView = mapView.findViewById(R.id.attributionView);
        if(attributionView!=null) {
            attributionView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void showUsersLocation(final Location location) {
        // The location is stored on every call, even when the camera is not following.
        lastLocation = location;

        // Following only happens when the model holds TRUE; a null value counts as not following.
        // Zoom and tilt are passed as null, so only the target and, in 3D mode, a bearing change.
        if(followLocationModel.getData()!=null&&followLocationModel.getData()) {
            setMapLocation(null, null, location.getLatitude(), location.getLongitude(),
                    location.hasBearing() && mapstyle3D ? (double) location.getBearing() : null, null, getSmooth());
        }
    }

    /**
     * In 3D mode the camera eases to new positions; in 2D mode it jumps.
     */
    private boolean getSmooth() {
        return mapstyle3D;
    }

    public void onResume() {
        // Pairs with onPause: bindings, the map widget lifecycle and the sensor listener are
        // started here and stopped there.
        modelListenerBinder.createAllBindings();
        mapViewWidget.onResume();
        // Every registration here has to be matched by the unregister in onPause.
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        modelListenerBinder.removeAllBindings();
        mapViewWidget.onPause();
        sensorManager.unregisterListener(sensorEventListener);
    }

    private void clearAllRoutes() {
        // Does nothing before the map surface exists. Otherwise it deletes the stored lines once
        // the map and its style are loaded.
        if(mapView!=null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    mapboxMap.getStyle(new Style.OnStyleLoaded() {
                        @Override
                        public void onStyleLoaded(@NonNull Style style) {
                            getLineManager(mapboxMap, style).delete(lines);
                        }
                    });
                }
            });
        }
    }

    /**
     * The manager is bound to the map and style of its first call and reused for every later call.
     */
    private LineManager getLineManager(final MapboxMap mapboxMap, final Style style) {
        if(lineManager==null) {
            lineManager = new LineManager(mapView, mapboxMap, style);
        }
        return lineManager;
    }

    @Override
    public void setDontFollowLocation() {
    }

    @Override
    public void setFollowLocation() {
        // During navigation this resets the navigation camera. It does not change
        // followLocationModel.
        if(mapNavigationView!=null) {
            mapNavigationView.resetCameraPosition();
        }
        // Recenters the plain map on the last fix at the current mode's zoom, with tilt and
        // bearing untouched. It does nothing until a fix has arrived.
        if(lastLocation!=null) {
            setMapLocation(getZoomLevel(), null, lastLocation.getLatitude(), lastLocation.getLongitude(),null,null, getSmooth());
        }
    }

    private Double getZoomLevel() {
        // Example: 19 after setMapStyle3D and 17 after setMapStyle2D. The default is false, so it
        // starts at 17.
        if(mapstyle3D) {
            return ZOOM_3D_LEVEL;
        }
        return ZOOM_STREET_LEVEL;
    }

    private void turnEvent(BannerInstructions bannerInstructions) {
        updateInstructions(bannerInstructions);
    }

    private void updateInstructions(BannerInstructions bannerInstructions) {
        // Runs on every banner, but only the first one changes anything: it reveals the navigation
        // view that startNav covered.
        mapViewWidget.findViewById(R.id.hider).setVisibility(View.INVISIBLE);
        lastBannerInstruction.onNext(bannerInstructions);
    }


    public void onUpdateNavigationState(RouteProgress routeProgress) {
        lastRouteProgress.onNext(routeProgress);
    }

    @Override
    public void zoomToRealReach() {
        // The listener is always notified. Only during navigation is the camera reset and
        // following switched off.
        listener.onUserInteracted();
        if(mapNavigationView!=null) {
            mapNavigationView.resetCameraPosition();
            followLocationModel.setData(false);
        }
    }

    @UiThread
    @Override
    public void setMapStyle2D() {
        // The flag is set before getZoomLevel and getSmooth read it. Example: zoom 17, tilt 0,
        // bearing 0, top padding 0, target unchanged, applied with moveCamera.
        this.mapstyle3D = false;

        setMapLocation(getZoomLevel(),0d,null,null, 0d, 0d, getSmooth());

    }

    @UiThread
    @Override
    public void showRangeBlob(Location location, int range) {
    }

    @Override
    public void hideRangeBlob() {
    }


    @UiThread
    @Override
    public void setMapStyle3D() {
        // The flag is set first, so the call below uses zoom 19 and easing, together with tilt 60
        // and the top padding. Following is then turned on.
        this.mapstyle3D = true;

        setMapLocation(getZoomLevel(),TILT,null,null,null, (double) Utils.dpToPx(getContext(), FOLLOW_MARGIN_TOP), getSmooth());
        followLocationModel.setData(true);
    }

    /**
     * A null argument leaves that camera property out of the builder. Example: showUsersLocation
     * passes only latitude, longitude and possibly a bearing. If the map surface does not exist
     * yet, the call is logged and dropped.
     */
    public void setMapLocation(@Nullable Double zoomLevel, @Nullable Double tilt, @Nullable Double lat, @Nullable Double lng, @Nullable Double bearing, @Nullable Double margintop, boolean smooth) {
        final CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
        if(zoomLevel!=null) {
            cameraBuilder.zoom(zoomLevel);
        }
        if(tilt!=null) {
            cameraBuilder.tilt(tilt);
        }
        if(bearing!=null) {
            cameraBuilder.bearing(bearing);
        }
        if(lat!=null && lng!=null) {
            cameraBuilder.target(new com.mapbox.mapboxsdk.geometry.LatLng(lat,lng));
        }
        if(margintop!=null) {
            // Padding is given as left, top, right, bottom; only the top is set.
            cameraBuilder.padding(0, margintop, 0, 0);
        }
        if(mapView!=null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    if(smooth) {
                        mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    } else {
                        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    }
                }
            });
        } else {
            Utils.loge("setMapLocation map null. tilt = " + tilt);
        }
    }

    @UiThread
    @Override
    public void setMapNightStyle() {
        // setDefaultNightMode applies to the whole app and can recreate running activities, so it
        // is only called when the mode actually changes.
        if(AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    @UiThread
    @Override
    public void setMapDefaultStyle() {
        // Same guard as setMapNightStyle, switching the app back to day mode.
        if(AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void showDestinationPin(LatLng latLng) {
        mapViewWidget.showDestinationPin(latLng);
    }

    @Override
    public void zoomToTwoPoint(LatLng latLng1, LatLng latLng2) {
        mapViewWidget.zoomToTwoPoints(latLng1, latLng2);
    }

    @Override
    public void hideDestinationPin() {
        mapViewWidget.hideDestinationPin();
    }

    @Override
    public void zoomToRoute() {
        // Only notifies the listener; the camera is not moved here.
        listener.onUserInteracted();
    }

    @Override
    public void highlightRoute(int currentRouteId, List<RouteDetails> routes) {
        // Old lines are cleared before new ones are drawn, so the map shows only this set of
        // routes.
        clearAllRoutes();

        Pair<RouteDetails,List<RouteDetails>> splitRoutes = getRoutes(currentRouteId, routes);
        // The selected route, or null when no id matches, becomes the route that startNav will
        // navigate.
        setCurrentRoute(splitRoutes.first);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mapboxMap.getStyle(new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        // Unselected routes are created first and the selected route last.
                        for(RouteDetails detail: splitRoutes.second) {
                            showRoute(style, mapboxMap, detail,
                                    getContext().getResources().getColor(R.color.map_route_unselected),
                                    getContext().getResources().getColor(R.color.map_route_unselected_border));
                        }

                        if (splitRoutes.first != null) {
                            showRoute(style, mapboxMap, splitRoutes.first,
                                    getContext().getResources().getColor(R.color.map_route_selected),
                                    getContext().getResources().getColor(R.color.map_route_selected_border));
                        }
                    }
                });
            }
        });
    }

    private void setCurrentRoute(RouteDetails first) {
        Utils.logd("route set: " + first);
        currentRoute = first;
    }


    private void showRoute(Style style, MapboxMap mapboxMap, RouteDetails routeDetails, int fillColor, int borderColor) {
        // Each route gets two lines from the same polyline, decoded at precision 6. A border line
        // of width 5 comes first, then a fill line of width 4 over it, leaving 0.5 of border on
        // each side.
        LineOptions lineOptions = new LineOptions()
                .withGeometry(LineString.fromPolyline(routeDetails.getGeometry(), Constants.PRECISION_6))
                .withLineColor(ColorUtils.colorToRgbaString(borderColor))
                .withLineWidth(5f);
        // Both lines are added to lines so that clearAllRoutes can delete them later.
        lines.add(getLineManager(mapboxMap, style).create(lineOptions));

        lineOptions = new LineOptions()
                .withGeometry(LineString.fromPolyline(routeDetails.getGeometry(), Constants.PRECISION_6))
                .withLineColor(ColorUtils.colorToRgbaString(fillColor))
                .withLineWidth(4f);
        lines.add(getLineManager(mapboxMap, style).create(lineOptions));
    }


    /**
     * Splits routes by id. Example: ids 1, 2 and 3 with currentRouteId 2 give route 2 plus the
     * list [1, 3]. With no match the result is null plus all routes. With duplicate matches the
     * last one wins and earlier matches land in neither part.
     */
    private Pair<RouteDetails, List<RouteDetails>> getRoutes(int currentRouteId, List<RouteDetails> routes) {
        List<RouteDetails> notSelectedRoutes = new ArrayList<>();

        RouteDetails selectedRoute = null;
        for(RouteDetails routeDetails : routes) {
            if(routeDetails.getId() == currentRouteId) {
                selectedRoute = routeDetails;
            } else {
                notSelectedRoutes.add(routeDetails);
            }
        }
        return new Pair<>(selectedRoute, notSelectedRoutes);
    }

    private void initLayers(@NonNull Style loadedMapStyle) {
        // Draws the lines of the ROUTE_SOURCE_ID source with round caps and joins, width 5.
        LineLayer routeLayer = new LineLayer(ROUTE_LAYER_ID, ROUTE_SOURCE_ID);

        // Add the LineLayer to the map. This layer will display the directions route.
        routeLayer.setProperties(
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineColor(Color.parseColor("#009688"))
        );

        // The route layer is added before the symbol layer, so the icons are drawn above the
        // route.
        loadedMapStyle.addLayer(routeLayer);
        // Add the red marker icon image to the map
        loadedMapStyle.addImage(RED_PIN_ICON_ID,
                BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_vehicle_id)));

        // Add the red marker icon SymbolLayer to the map
        loadedMapStyle.addLayer(new SymbolLayer(ICON_LAYER_ID, ICON_SOURCE_ID).withProperties(
                PropertyFactory.iconImage(RED_PIN_ICON_ID),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconOffset(new Float[] {0f, -9f})));
    }

    /**
     * Adds an empty GeoJSON source under the id that the route layer in initLayers reads from.
     */
    private void initSource(@NonNull Style loadedMapStyle) {
        // Create an empty GeoJSON source using the empty feature collection
        loadedMapStyle.addSource(new GeoJsonSource(ROUTE_SOURCE_ID, FeatureCollection.fromFeatures(new Feature[] {})));
    }

    @Override
    public void zoomToStreetLevel() {
        // During navigation this resets the camera and turns following back on. The widget is
        // asked to zoom either way.
        if(mapNavigationView!=null) {
            mapNavigationView.resetCameraPosition();
            followLocationModel.setData(true);
        }
        mapViewWidget.zoomToStreetLevel();
    }

    @Override
    public void hideVehicleLocation() {
        // Does nothing until showVehicleLocation has created both the manager and a marker. The
        // reference is kept after removal.
        if(markerViewManager!=null && markerView!=null) {
            markerViewManager.removeMarker(markerView);
        }
    }

    @Override
    public void showVehicleLocation(LatLng latLng, String vehicleImageUrl, long updatetime) {
        // Without the map surface, no marker is shown.
        if(mapView == null) {
            return;
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                if(markerViewManager==null) {
                    markerViewManager = new MarkerViewManager(mapView, mapboxMap);
                }
                // Any earlier callout is removed first, so at most one vehicle marker is shown.
                if(markerView!=null) {
                    markerViewManager.removeMarker(markerView);
                }


                // When the callout reports that it is destroyed, its marker is taken off the map.
                CalloutVehicleLocationView view = CalloutVehicleLocationView_.build(getContext(), new ViewBinder() {
                    @Override
                    public void notifyDestroyed() {
                        hideVehicleLocation();
                    }
                });
                view.setImageUrl(vehicleImageUrl);

                view.setLastSeenText(Utils.getOurCoolTimeString(getContext(), new Date(updatetime)));

                mapViewWidget.zoomToStreetLevel();
                markerView = new MarkerView(Utils.convertToMapBox(latLng), view);
                // Runs once, at the callout's first layout. It stores the real size and re-sets
                // the position so the offset below uses that size, then unregisters itself.
                view.findViewById(R.id.view_root).addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        width = right - left;
                        height = bottom - top;

                        markerView.setLatLng(Utils.convertToMapBox(latLng));
                        view.findViewById(R.id.view_root).removeOnLayoutChangeListener(this);
                    }
                });
                // Anchor the callout so its bottom center sits on the vehicle position
                markerView.setOnPositionUpdateListener(new MarkerView.OnPositionUpdateListener() {
                    @Override
                    public PointF onUpdate(PointF previous) {
                        // Example: with a callout 200 wide and 120 high at screen point (500,
                        // 800), it is drawn from (400, 680), so its bottom centre rests on the
                        // vehicle.
                        PointF newPoint = new PointF();
                        newPoint.x = previous.x - (width / 2f);
                        newPoint.y = previous.y - height;
                        return newPoint;
                    }
                });
                markerViewManager.addMarker(markerView);
            }
        });
    }
    /**
     * Callout size shared with onUpdate. Both are 0 before the first layout, so the callout starts
     * with its top-left corner at the vehicle position.
     */
    int width = 0;
    int height = 0;


    @Override
    public void notifyLocationModuleNotInstalled() {
        // The positive button opens the location help URL, the negative button only dismisses, and
        // the dialog can also be cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setPositiveButton(R.string.btn_open_link,
                (dialog, which) -> Utils.openUrl(
                        getContext(),
                        getResources().getString(R.string.location_not_available_url)
                ))
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> { })
                .setView(getLocationNotAvailalbeDialogTextView());


        builder.setCancelable(true);

        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_location_unavailable));
    }

    @NonNull
    private TextView getLocationNotAvailalbeDialogTextView() {
        TextView textView = new TextView(getContext());
        // The help URL is placed into the message text. Linkify turns web URLs into link spans,
        // and LinkMovementMethod makes them tappable.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.text_gps_not_available, getResources().getString(R.string.location_not_available_url)));
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        int p = (int) getResources().getDimension(R.dimen.dialog_padding);

        // Padding is applied on every side except the bottom, which the dialog's buttons follow.
        textView.setPadding(
                p,p,p,0
        );

        return textView;
    }


    @Override
    public void notifyRequestFailed(RequestError requestError, String message) {
        showRequestErrorToast(requestError, message);

    }

    @Override
    public void hideLocatingProgress() {
        hideProgressDialog(PROGRESS_DIALOG_TAG_LOCATING_VEHICLE);
    }

    @Override
    public void showLocatingProgress() {
        showProgressDialog(R.string.text_locating_vehicle, PROGRESS_DIALOG_TAG_LOCATING_VEHICLE);
    }

    @Override
    public void onSurfaceCreated(final com.mapbox.mapboxsdk.maps.MapView mapView) {
        // The map view is stored before anything else, because the other methods' mapView checks
        // depend on it.
        this.mapView = mapView;
        this.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // Rotation and tilt gestures are disabled; the camera tilt only changes through
                // setMapStyle2D and setMapStyle3D.
                mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
                mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
                applyMapHacks(mapView);
            }
        });
        // The listener is notified right after the map is requested, not from inside the callback
        // above.
        listener.onMapReady();
    }

    @Override
    public void onUserInteracted() {
        listener.onUserInteracted();
    }

    @Override
    public void onLocationSelected(LatLng latLng) {
        listener.onLocationSelected(latLng);
    }

    public void setListener(MapViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void followHeading() { }
    @Override
    public void dontFollowHeading() {}



    class CMNavigationView extends NavigationView {

        public CMNavigationView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Every touch passing through the navigation view is reported as interaction.
            // Deferring to the default interception still lets the touch reach child views.
            onUserInteracted();
            return super.onInterceptTouchEvent(event);
        }
    }


}
