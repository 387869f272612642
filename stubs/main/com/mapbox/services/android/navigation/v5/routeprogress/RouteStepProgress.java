// Stand-in for the Mapbox Navigation SDK's RouteStepProgress: how much of the current step is left.
package com.mapbox.services.android.navigation.v5.routeprogress;

public class RouteStepProgress {
    private final double distanceRemaining;

    public RouteStepProgress(double distanceRemaining) {
        this.distanceRemaining = distanceRemaining;
    }

    /** In metres. */
    public double distanceRemaining() {
        return distanceRemaining;
    }
}
