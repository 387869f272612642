/*
 * Holds whether a trip is recording, as a Boolean.
 */
package com.valberex.architecture.component.triprecording.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Whether a trip is being recorded.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TripRecordingStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        // Starts as false, so isDataAvailable is true before the first set.
        return false;
    }
}
