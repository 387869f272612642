/*
 * Creates the single ValberexBluetoothSecurityComponent and fills its beans. These are the
 * connection and authentication state and failure models, the models for the Bluetooth module's
 * firmware and bootloader versions, the STM firmware version and the module type, and the service
 * handler. Each one is a shared singleton, so any value set through these fields is what other
 * holders of the same models read.
 */
package com.valberex.architecture.component.bluetooth.security;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.NRFBlFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationFailedStateModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexBluetoothSecurityComponent_ extends ValberexBluetoothSecurityComponent {
    private static ValberexBluetoothSecurityComponent_ instance_;

    private Context context_;

    private ValberexBluetoothSecurityComponent_(Context context) {
        context_ = context;
    }

    public static ValberexBluetoothSecurityComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built from the application context, so the component does not keep the calling
            // activity alive.
            instance_ = new ValberexBluetoothSecurityComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // ValberexRegistryBluetoothComponent_ injects this same BluetoothAuthenticationStateModel_
        // instance, so a change made through this field reaches the registry component's
        // authentication binding.
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(context_);
        bluetoothAuthenticationFailedStateModel = BluetoothAuthenticationFailedStateModel_.getInstance_(context_);
        bluetoothConnectionFailedStateModel = BluetoothConnectionFailedStateModel_.getInstance_(context_);
        bluetoothConnectionStateModel = BluetoothConnectionStateModel_.getInstance_(context_);
        nrfFirmwareVersionNumberModel = NRFFirmwareVersionNumberModel_.getInstance_(context_);
        // The bootloader version model lives in the dataparser package but is shared like the
        // rest.
        nrfblFirmwareVersionNumberModel = NRFBlFirmwareVersionNumberModel_.getInstance_(context_);
        stmFirmwareVersionNumberModel = STMFirmwareVersionNumberModel_.getInstance_(context_);
        moduleTypeNumberModel = ModuleTypeNumberModel_.getInstance_(context_);
        // This is the same service-handler singleton the registry component queues its register
        // reads on.
        bluetoothConnectionServiceHandler = BluetoothConnectionServiceHandlerImpl_.getInstance_(context_);
        context = context_;
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_);
        // afterInject is called only after all twelve assignments above, so it sees every bean
        // set.
        afterInject();
    }
}
