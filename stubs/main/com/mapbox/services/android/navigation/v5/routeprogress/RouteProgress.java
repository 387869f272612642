// Stand-in for the Mapbox Navigation SDK's RouteProgress: how much of the route is left, and where
// on its current leg the user is.
package com.mapbox.services.android.navigation.v5.routeprogress;

public class RouteProgress {
    private final double distanceRemaining;
    private final double durationRemaining;
    private final RouteLegProgress currentLegProgress;

    public RouteProgress(double distanceRemaining, double durationRemaining, RouteLegProgress currentLegProgress) {
        this.distanceRemaining = distanceRemaining;
        this.durationRemaining = durationRemaining;
        this.currentLegProgress = currentLegProgress;
    }

    /** In metres. */
    public double distanceRemaining() {
        return distanceRemaining;
    }

    /** In seconds. */
    public double durationRemaining() {
        return durationRemaining;
    }

    public RouteLegProgress currentLegProgress() {
        return currentLegProgress;
    }
}
