/*
 * Holds the one WritableBluetoothCharacteristicModel for the whole app, built on the first
 * request, so every holder checks the same set of writable identifiers.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WritableBluetoothCharacteristicModel_ extends WritableBluetoothCharacteristicModel {
    private static WritableBluetoothCharacteristicModel_ instance_;

    private Context context_;

    private WritableBluetoothCharacteristicModel_(Context context) {
        context_ = context;
    }

    public static WritableBluetoothCharacteristicModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built from the application context; init_ has nothing to fill, since this model
            // injects no other beans.
            instance_ = new WritableBluetoothCharacteristicModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
