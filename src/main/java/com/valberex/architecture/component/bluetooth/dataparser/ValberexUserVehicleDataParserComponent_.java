/*
 * Provides the single ValberexUserVehicleDataParserComponent_, created on first request with the
 * application context and wired to the singleton beans it depends on. Later calls return that same
 * instance and ignore their context.
 */
package com.valberex.architecture.component.bluetooth.dataparser;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserVehicleDataParserComponent_ extends ValberexUserVehicleDataParserComponent {
    private static ValberexUserVehicleDataParserComponent_ instance_;

    private Context context_;

    private ValberexUserVehicleDataParserComponent_(Context context) {
        context_ = context;
    }

    public static ValberexUserVehicleDataParserComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the component is built and
            // restored after, so injection does not register with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserVehicleDataParserComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Each dependency comes from its own singleton accessor with the same application context, so
     * the component shares the instances every other caller of those accessors gets. context,
     * topicHandler and modelListenerBinder are not declared in the component itself; they are set
     * here for its base class.
     */
    private void init_() {
        vehicleConfigModel = VehicleConfigModel_.getInstance_(context_);
        vehicleDataModelHandler = VehicleDataModelHandler_.getInstance_(context_);
        vehicleSettingsValueModel = VehicleSettingsValueModel_.getInstance_(context_);
        writableBluetoothCharacteristicModel = WritableBluetoothCharacteristicModel_.getInstance_(context_);
        bluetoothConnectionStateModel = BluetoothConnectionStateModel_.getInstance_(context_);
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(context_);
        bluetoothConnectionServiceHandler = BluetoothConnectionServiceHandlerImpl_.getInstance_(context_);
        context = context_;
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_);
        // Called last, once every field above is assigned, so whatever it does sees them all set.
        afterInject();
    }
}
