/*
 * Hands out the one recording-state model, creating it at the first call with the application
 * context.
 */
package com.valberex.architecture.component.triprecording.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripRecordingStateModel_ extends TripRecordingStateModel {
    private static TripRecordingStateModel_ instance_;

    private Context context_;

    private TripRecordingStateModel_(Context context) {
        context_ = context;
    }

    /**
     * Every later call returns that first instance.
     */
    public static TripRecordingStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // While building, no notifier is current; the earlier one returns afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TripRecordingStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing to set up: false comes from getInitialData on first read.
     */
    private void init_() {

    }
}
