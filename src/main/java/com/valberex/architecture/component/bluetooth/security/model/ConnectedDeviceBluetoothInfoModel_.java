/*
 * Builds the single ConnectedDeviceBluetoothInfoModel on the first request and returns that
 * instance ever after, so every holder sees the same connected device.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnectedDeviceBluetoothInfoModel_ extends ConnectedDeviceBluetoothInfoModel {
    private static ConnectedDeviceBluetoothInfoModel_ instance_;

    private Context context_;

    private ConnectedDeviceBluetoothInfoModel_(Context context) {
        context_ = context;
    }

    public static ConnectedDeviceBluetoothInfoModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, and keeps the view notifier cleared only while the
            // bean is built.
            instance_ = new ConnectedDeviceBluetoothInfoModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
