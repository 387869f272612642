/*
 * Returns the one model of the trip in recording, created on first call with the application
 * context.
 */
package com.valberex.architecture.component.triprecording.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripRecordingModel_ extends TripRecordingModel {
    private static TripRecordingModel_ instance_;

    private Context context_;

    private TripRecordingModel_(Context context) {
        context_ = context;
    }

    public static TripRecordingModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current notifier during construction and puts the earlier one back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TripRecordingModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing to set up; the model starts with no trip.
     */
    private void init_() {

    }
}
