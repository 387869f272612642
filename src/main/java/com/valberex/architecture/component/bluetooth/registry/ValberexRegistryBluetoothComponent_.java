/*
 * Holds the single ValberexRegistryBluetoothComponent, creating it on first request with every
 * bean it uses filled in from those beans' own shared instances. It therefore works with the same
 * config, data, state and service-handler objects as the rest of the app.
 */
package com.valberex.architecture.component.bluetooth.registry;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexRegistryBluetoothComponent_ extends ValberexRegistryBluetoothComponent {
    private static ValberexRegistryBluetoothComponent_ instance_;

    private Context context_;

    private ValberexRegistryBluetoothComponent_(Context context) {
        context_ = context;
    }

    public static ValberexRegistryBluetoothComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set aside during construction and put back afterwards,
            // so beans built inside init_ do not register with a view.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexRegistryBluetoothComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Each field receives the shared singleton, so state changes made elsewhere reach this
        // component's bindings.
        vehicleConfigModel = VehicleConfigModel_.getInstance_(context_);
        vehicleDataModelHandler = VehicleDataModelHandler_.getInstance_(context_);
        bluetoothConnectionStateModel = BluetoothConnectionStateModel_.getInstance_(context_);
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(context_);
        bluetoothConnectionServiceHandler = BluetoothConnectionServiceHandlerImpl_.getInstance_(context_);
        // context, topicHandler and modelListenerBinder are fields inherited from BaseComponent.
        context = context_;
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_);
        // afterInject runs last, once every injected field is set, so nothing it triggers meets a
        // null bean.
        afterInject();
    }
}
