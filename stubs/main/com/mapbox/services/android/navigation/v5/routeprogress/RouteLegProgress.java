// Stand-in for the Mapbox Navigation SDK's RouteLegProgress: the step the user is on.
package com.mapbox.services.android.navigation.v5.routeprogress;

import com.mapbox.api.directions.v5.models.LegStep;

public class RouteLegProgress {
    private final LegStep currentStep;
    private final RouteStepProgress currentStepProgress;

    public RouteLegProgress(LegStep currentStep, RouteStepProgress currentStepProgress) {
        this.currentStep = currentStep;
        this.currentStepProgress = currentStepProgress;
    }

    public LegStep currentStep() {
        return currentStep;
    }

    public RouteStepProgress currentStepProgress() {
        return currentStepProgress;
    }
}
