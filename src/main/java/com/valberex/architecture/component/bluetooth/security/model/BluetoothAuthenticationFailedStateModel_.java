/*
 * Provides the one BluetoothAuthenticationFailedStateModel, made on the first request, so
 * whichever code sets the failure flag and whichever shows it use the same object.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothAuthenticationFailedStateModel_ extends BluetoothAuthenticationFailedStateModel {
    private static BluetoothAuthenticationFailedStateModel_ instance_;

    private Context context_;

    private BluetoothAuthenticationFailedStateModel_(Context context) {
        context_ = context;
    }

    public static BluetoothAuthenticationFailedStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's, and the view notifier is
            // cleared around init_ and then restored.
            instance_ = new BluetoothAuthenticationFailedStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
