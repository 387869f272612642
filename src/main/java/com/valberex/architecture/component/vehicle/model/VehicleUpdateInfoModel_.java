/*
 * Creates the single VehicleUpdateInfoModel on the application context and fills its eight
 * injected fields with their singletons: three firmware version models, the module type, connected
 * device info and API context models, the Volley handler and the header helper.
 */
package com.valberex.architecture.component.vehicle.model;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.dataparser.model.NRFBlFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.ConnectedDeviceBluetoothInfoModel_;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleUpdateInfoModel_ extends VehicleUpdateInfoModel {
    private static VehicleUpdateInfoModel_ instance_;

    private Context context_;

    private VehicleUpdateInfoModel_(Context context) {
        context_ = context;
    }

    /**
     * Later calls reuse the first instance and ignore their context argument.
     */
    public static VehicleUpdateInfoModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is held aside while the model and its dependencies are
            // built.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleUpdateInfoModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field is set ahead of afterInject; createBindings passes six of them to bind and
     * onDataChanged reads all eight, so an unset one would reach them as null.
     */
    private void init_() {
        stmFirmwareVersionNumberModel = STMFirmwareVersionNumberModel_.getInstance_(context_);
        nrfFirmwareVersionNumberModel = NRFFirmwareVersionNumberModel_.getInstance_(context_);
        nrfBlFirmwareVersionNumberModel = NRFBlFirmwareVersionNumberModel_.getInstance_(context_);
        moduleTypeNumberModel = ModuleTypeNumberModel_.getInstance_(context_);
        connectedDeviceBluetoothInfoModel = ConnectedDeviceBluetoothInfoModel_.getInstance_(context_);
        userApiContextModel = UserApiContextModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        afterInject();
    }
}
