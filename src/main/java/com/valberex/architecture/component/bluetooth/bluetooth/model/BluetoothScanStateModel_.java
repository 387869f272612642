/*
 * Provides the single BluetoothScanStateModel_ instance, created on the first request and bound to
 * the application context. Later calls return that same object and ignore their context argument.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothScanStateModel_ extends BluetoothScanStateModel {
    private static BluetoothScanStateModel_ instance_;

    private Context context_;

    private BluetoothScanStateModel_(Context context) {
        context_ = context;
    }

    public static BluetoothScanStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is set aside during creation and restored
            // afterwards, so building the bean does not register with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BluetoothScanStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
