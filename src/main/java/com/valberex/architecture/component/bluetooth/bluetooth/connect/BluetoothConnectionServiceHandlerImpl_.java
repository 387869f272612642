/*
 * Holds the one process-wide handler instance. The first getInstance_ call builds it on the
 * application context, assigns the four singleton models and the root context, and then runs
 * afterInject; later calls return the same object whatever context they pass.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothRadioStateModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothConnectionServiceHandlerImpl_ extends BluetoothConnectionServiceHandlerImpl {

    /**
     * Null until the first getInstance_ call.
     */
    private static BluetoothConnectionServiceHandlerImpl_ instance_;

    private Context context_;

    private BluetoothConnectionServiceHandlerImpl_(Context context) {
        context_ = context;
    }

    public static BluetoothConnectionServiceHandlerImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the object is built and
            // restored afterwards.
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored so the singleton holds no activity.
            instance_ = new BluetoothConnectionServiceHandlerImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // The models must be assigned before afterInject, which adds listeners to three of them.
        bluetoothRadioStateModel = BluetoothRadioStateModel_.getInstance_(context_);
        updateInProgressModel = UpdateInProgressModel_.getInstance_(context_);
        bluetoothConnectionFailedStateModel = BluetoothConnectionFailedStateModel_.getInstance_(context_);
        bluetoothConnectionStateModel = BluetoothConnectionStateModel_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
