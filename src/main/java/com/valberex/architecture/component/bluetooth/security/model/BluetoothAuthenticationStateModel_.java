/*
 * Returns the single BluetoothAuthenticationStateModel. Both the registry and the security
 * components inject this instance, so a change made through one is seen by the other's binding.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothAuthenticationStateModel_ extends BluetoothAuthenticationStateModel {
    private static BluetoothAuthenticationStateModel_ instance_;

    private Context context_;

    private BluetoothAuthenticationStateModel_(Context context) {
        context_ = context;
    }

    public static BluetoothAuthenticationStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Created once, from the application context, with no beans to inject.
            instance_ = new BluetoothAuthenticationStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
