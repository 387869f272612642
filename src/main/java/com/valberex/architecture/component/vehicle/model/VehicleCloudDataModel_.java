/*
 * Hands out the one VehicleCloudDataModel, created lazily on the application context.
 */
package com.valberex.architecture.component.vehicle.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleCloudDataModel_ extends VehicleCloudDataModel {
    private static VehicleCloudDataModel_ instance_;

    private Context context_;

    private VehicleCloudDataModel_(Context context) {
        context_ = context;
    }

    /**
     * The null check makes the first caller build it; every later call returns that instance.
     */
    public static VehicleCloudDataModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleCloudDataModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing needs injecting, so setup is just afterInject.
     */
    private void init_() {
        afterInject();
    }
}
