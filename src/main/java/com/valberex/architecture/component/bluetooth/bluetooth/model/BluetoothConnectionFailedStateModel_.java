/*
 * Holds the single app-wide BluetoothConnectionFailedStateModel. The first getInstance_ call
 * creates it, and every later call returns that instance, whatever context it passes. init_ has
 * nothing to inject.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothConnectionFailedStateModel_ extends BluetoothConnectionFailedStateModel {
    private static BluetoothConnectionFailedStateModel_ instance_;

    private Context context_;

    private BluetoothConnectionFailedStateModel_(Context context) {
        context_ = context;
    }

    public static BluetoothConnectionFailedStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity passed in.
            instance_ = new BluetoothConnectionFailedStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
