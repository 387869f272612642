package com.valberex.architecture.component.triprecording;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripSavingHelper_ extends TripSavingHelper {
    private static TripSavingHelper_ instance_;

    private Context context_;

    private TripSavingHelper_(Context context) {
        context_ = context;
    }

    public static TripSavingHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TripSavingHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
