/*
 * Holds the single app-wide BluetoothRadioStateModel. The first getInstance_ call builds it on the
 * application context, fetches the BluetoothManager and then runs afterInject, which registers the
 * state receiver. Later calls return that same instance.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothRadioStateModel_ extends BluetoothRadioStateModel {
    private static BluetoothRadioStateModel_ instance_;

    private Context context_;

    private BluetoothRadioStateModel_(Context context) {
        context_ = context;
    }

    public static BluetoothRadioStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BluetoothRadioStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The manager is set before afterInject runs, so it is in place when the initial state
        // reads the adapter. It is null when the device offers no Bluetooth service.
        bluetoothManager = ((BluetoothManager) context_.getSystemService(Context.BLUETOOTH_SERVICE));
        context = context_;
        afterInject();
    }
}
