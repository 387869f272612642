/*
 * Holds the single app-wide BluetoothConnectionStateModel. It is created on the first getInstance_
 * call, and that same instance is returned to every later caller. There is nothing to inject.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothConnectionStateModel_ extends BluetoothConnectionStateModel {
    private static BluetoothConnectionStateModel_ instance_;

    private Context context_;

    private BluetoothConnectionStateModel_(Context context) {
        context_ = context;
    }

    public static BluetoothConnectionStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Storing the application context means an activity passed by the first caller is not
            // kept alive by this singleton.
            instance_ = new BluetoothConnectionStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
