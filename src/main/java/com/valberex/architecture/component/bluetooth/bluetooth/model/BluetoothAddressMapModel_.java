/*
 * Holds the single app-wide BluetoothAddressMapModel. The first getInstance_ call builds it on the
 * application context and runs afterInject. Later calls return that same instance and ignore the
 * context they pass.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothAddressMapModel_ extends BluetoothAddressMapModel {
    private static BluetoothAddressMapModel_ instance_;

    private Context context_;

    private BluetoothAddressMapModel_(Context context) {
        context_ = context;
    }

    public static BluetoothAddressMapModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built, so nothing registered during
            // construction attaches to a screen's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BluetoothAddressMapModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }
}
