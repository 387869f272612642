/*
 * Creates the shared VehicleConfigModel on first request and returns that same instance
 * afterwards, so the registry component and others work on one vehicle config.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleConfigModel_ extends VehicleConfigModel {
    private static VehicleConfigModel_ instance_;

    private Context context_;

    private VehicleConfigModel_(Context context) {
        context_ = context;
    }

    public static VehicleConfigModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context, not the caller's, so the singleton does not hold on
            // to an activity.
            instance_ = new VehicleConfigModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
