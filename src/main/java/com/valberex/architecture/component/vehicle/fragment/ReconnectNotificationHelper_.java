/*
 * Creates and caches the single ReconnectNotificationHelper instance and fills its three bean
 * fields with shared instances. getInstance_ builds the instance on the first call only, and later
 * calls return it whatever context they pass. The view-change notifier is cleared while the
 * instance is built and restored afterwards, so construction does not touch a fragment's notifier.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReconnectNotificationHelper_ extends ReconnectNotificationHelper {

    private Context context_;

    private static ReconnectNotificationHelper_ instance_;

    private ReconnectNotificationHelper_(Context context) {
        context_ = context;
    }

    public static ReconnectNotificationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the long-lived singleton does not hold an
            // activity.
            instance_ = new ReconnectNotificationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_);
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(context_);
        bluetoothConnectionFailedModel = BluetoothConnectionFailedStateModel_.getInstance_(context_);
    }

}
