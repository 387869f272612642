/*
 * Holds the single app-wide DeviceScanResultModel and wires its dependencies. getInstance_ builds
 * it once with the application context, so no Activity is kept, and sets the notifier to null
 * while it does so. init_ fills in the system BluetoothManager, every shared model and network
 * helper, and the context, and only then calls afterInject, so that hook sees all fields set.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.valberex.architecture.component.location.model.LocationServicesStateModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceScanResultModel_ extends DeviceScanResultModel {

    private static DeviceScanResultModel_ instance_;

    private Context context_;

    private DeviceScanResultModel_(Context context) {
        context_ = context;
    }

    public static DeviceScanResultModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeviceScanResultModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        bluetoothManager = ((BluetoothManager) context_.getSystemService(Context.BLUETOOTH_SERVICE));
        bluetoothRadioStateModel = BluetoothRadioStateModel_.getInstance_(context_);
        bluetoothScanStateModel = BluetoothScanStateModel_.getInstance_(context_);
        bluetoothAddressMapModel = BluetoothAddressMapModel_.getInstance_(context_);
        locationServicesStateModel = LocationServicesStateModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        userApiContextModel = UserApiContextModel_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
