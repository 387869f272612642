// Stand-in for the Mapbox Navigation SDK's NavigationViewOptions: the route to follow and the app's
// listeners. Only following the device's position is stood in, not a simulated drive.
package com.mapbox.services.android.navigation.ui.v5;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.android.navigation.ui.v5.listeners.BannerInstructionsListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.SpeechAnnouncementListener;
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener;

public final class NavigationViewOptions {
    /**
     * NavigationView reads these as package fields, whereas the SDK's class exposes them through
     * accessor methods such as directionsRoute().
     */
    final DirectionsRoute directionsRoute;
    final SpeechAnnouncementListener speechAnnouncementListener;
    final BannerInstructionsListener bannerInstructionsListener;
    final RouteListener routeListener;
    final ProgressChangeListener progressChangeListener;

    private NavigationViewOptions(Builder builder) {
        directionsRoute = builder.directionsRoute;
        speechAnnouncementListener = builder.speechAnnouncementListener;
        bannerInstructionsListener = builder.bannerInstructionsListener;
        routeListener = builder.routeListener;
        progressChangeListener = builder.progressChangeListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private DirectionsRoute directionsRoute;
        private SpeechAnnouncementListener speechAnnouncementListener;
        private BannerInstructionsListener bannerInstructionsListener;
        private RouteListener routeListener;
        private ProgressChangeListener progressChangeListener;

        Builder() {
        }

        public Builder directionsRoute(DirectionsRoute directionsRoute) {
            this.directionsRoute = directionsRoute;
            return this;
        }

        /** Only false, following the device, is stood in; the value is not kept. */
        public Builder shouldSimulateRoute(boolean shouldSimulateRoute) {
            return this;
        }

        public Builder speechAnnouncementListener(SpeechAnnouncementListener listener) {
            speechAnnouncementListener = listener;
            return this;
        }

        public Builder bannerInstructionsListener(BannerInstructionsListener listener) {
            bannerInstructionsListener = listener;
            return this;
        }

        public Builder routeListener(RouteListener listener) {
            routeListener = listener;
            return this;
        }

        public Builder progressChangeListener(ProgressChangeListener listener) {
            progressChangeListener = listener;
            return this;
        }

        /**
         * This builds even when no route is set, whereas the SDK's builder throws for a missing
         * directionsRoute; startNavigation then fails on the null route.
         */
        public NavigationViewOptions build() {
            return new NavigationViewOptions(this);
        }
    }
}
