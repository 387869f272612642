// Stand-in for the Mapbox Navigation SDK's NavigationView (turn-by-turn UI; the SDK is not served): a
// FrameLayout with a stand-in map and plain views under the SDK's ids. Once started it follows the
// route with the device's position (GPS updates from LocationManager, the route's start until the
// first fix): it finds the nearest point on the route from the current step on, and feeds the
// options' banner, voice, progress and arrival listeners from the route's legs and steps.
package com.mapbox.services.android.navigation.ui.v5;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.core.constants.Constants;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.services.android.navigation.ui.v5.map.NavigationMapboxMap;
import com.mapbox.services.android.navigation.ui.v5.voice.SpeechAnnouncement;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteLegProgress;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteStepProgress;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout implements LocationListener {
    private static final String TAG = "NavigationView";
    /** Within this many metres of the route's end the user has arrived. */
    private static final double ARRIVAL_METERS = 20;
    private static final double METERS_PER_DEGREE = 111195;
    private final MapView mapView;
    private final TextView instructionView;
    private final View wayNameView;
    private final List<LegStep> steps = new ArrayList<>();
    private NavigationMapboxMap navigationMap;
    private NavigationViewOptions options;
    private int stepIndex;
    private int voicedStep;
    private BannerInstructions banner;
    private Location lastLocation;

    public NavigationView(Context context) {
        super(context);
        mapView = new MapView(context);
        addView(mapView);
        instructionView = addChild(new TextView(context), R.id.instructionView);
        addChild(new View(context), R.id.routeInfoBottomSheetView);
        addChild(new View(context), R.id.recenterBtn);
        wayNameView = addChild(new TextView(context), R.id.wayNameView);
    }

    private <T extends View> T addChild(T view, int id) {
        view.setId(id);
        addView(view);
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onStart() {
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onStop() {
    }

    /** Ends the navigation: no more position updates reach the listeners. */
    public void onDestroy() {
        stopNavigation();
    }

    public void initialize(OnNavigationReadyCallback callback, CameraPosition initialMapCameraPosition) {
        mapView.getMapAsync(map -> {
            navigationMap = new NavigationMapboxMap(map);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(initialMapCameraPosition));
            callback.onNavigationReady(options != null);
        });
    }

    /** Null until initialize has made the map ready. */
    public NavigationMapboxMap retrieveNavigationMapboxMap() {
        return navigationMap;
    }

    public void updateWayNameVisibility(boolean isVisible) {
        wayNameView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void startNavigation(NavigationViewOptions options) {
        this.options = options;
        steps.clear();
        for (RouteLeg leg : options.directionsRoute.legs()) {
            steps.addAll(leg.steps());
        }
        stepIndex = 0;
        voicedStep = -1;
        banner = null;
        try {
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission: the route stays at its start", e);
        }
        Point start = steps.get(0).maneuver().location();
        Location origin = new Location("route");
        origin.setLatitude(start.latitude());
        origin.setLongitude(start.longitude());
        onLocationChanged(origin);
    }

    public void stopNavigation() {
        locationManager().removeUpdates(this);
        options = null;
    }

    /** Brings the camera back onto the last position. */
    public void resetCameraPosition() {
        if (lastLocation != null) {
            follow(lastLocation);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void follow(Location location) {
        CameraPosition.Builder camera = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()));
        if (location.hasBearing()) {
            camera.bearing(location.getBearing());
        }
        mapView.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newCameraPosition(camera.build())));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (options == null) {
            return;
        }
        lastLocation = location;
        follow(location);

        // The nearest point on the route from the current step on; a tie goes to the later step.
        double nearest = Double.MAX_VALUE;
        int nearestStep = stepIndex;
        double stepFractionLeft = 1;
        for (int i = stepIndex; i < steps.size(); i++) {
            List<Point> line = LineString.fromPolyline(steps.get(i).geometry(), Constants.PRECISION_6).coordinates();
            double[][] segments = new double[Math.max(1, line.size() - 1)][];
            double total = 0;
            for (int s = 0; s < segments.length; s++) {
                segments[s] = project(location, line.get(s), line.get(Math.min(s + 1, line.size() - 1)));
                total += segments[s][2];
            }
            double along = 0;
            for (double[] segment : segments) {
                if (segment[0] <= nearest) {
                    nearest = segment[0];
                    nearestStep = i;
                    stepFractionLeft = total > 0 ? (total - along - segment[1] * segment[2]) / total : 0;
                }
                along += segment[2];
            }
        }
        stepIndex = nearestStep;

        LegStep step = steps.get(stepIndex);
        double stepDistanceLeft = step.distance() * stepFractionLeft;
        double distanceLeft = stepDistanceLeft;
        double durationLeft = step.duration() * stepFractionLeft;
        for (int i = stepIndex + 1; i < steps.size(); i++) {
            distanceLeft += steps.get(i).distance();
            durationLeft += steps.get(i).duration();
        }
        announce(step, stepDistanceLeft);
        RouteProgress progress = new RouteProgress(distanceLeft, durationLeft,
                new RouteLegProgress(step, new RouteStepProgress(stepDistanceLeft)));
        if (options.progressChangeListener != null) {
            options.progressChangeListener.onProgressChange(location, progress);
        }
        if (distanceLeft <= ARRIVAL_METERS) {
            NavigationViewOptions arrived = options;
            stopNavigation();
            if (arrived.routeListener != null) {
                arrived.routeListener.onArrival();
            }
        }
    }

    /**
     * Voices the step's first instruction when the step begins, and shows the step's banner that
     * is due: the last one whose distance before the maneuver is still ahead.
     */
    private void announce(LegStep step, double stepDistanceLeft) {
        if (voicedStep != stepIndex && step.voiceInstructions() != null && !step.voiceInstructions().isEmpty()
                && options.speechAnnouncementListener != null) {
            options.speechAnnouncementListener.willVoice(new SpeechAnnouncement(step.voiceInstructions().get(0).announcement()));
        }
        voicedStep = stepIndex;
        BannerInstructions due = null;
        if (step.bannerInstructions() != null) {
            for (BannerInstructions each : step.bannerInstructions()) {
                if (due == null || each.distanceAlongGeometry() >= stepDistanceLeft) {
                    due = each;
                }
            }
        }
        if (due != null && due != banner) {
            banner = due;
            BannerInstructions shown = options.bannerInstructionsListener == null ? due
                    : options.bannerInstructionsListener.willDisplay(due);
            instructionView.setText(shown == null ? "" : shown.primary().text());
        }
    }

    /**
     * The distance in metres from the location to the segment a-b, where along the segment (0 to
     * 1) the nearest point lies, and the segment's length in metres; on a flat local projection.
     */
    private static double[] project(Location location, Point a, Point b) {
        double scale = Math.cos(Math.toRadians(location.getLatitude()));
        double ax = (a.longitude() - location.getLongitude()) * scale;
        double ay = a.latitude() - location.getLatitude();
        double dx = (b.longitude() - a.longitude()) * scale;
        double dy = b.latitude() - a.latitude();
        double squared = dx * dx + dy * dy;
        double t = squared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / squared));
        return new double[] {Math.hypot(ax + t * dx, ay + t * dy) * METERS_PER_DEGREE, t,
                Math.sqrt(squared) * METERS_PER_DEGREE};
    }
}
