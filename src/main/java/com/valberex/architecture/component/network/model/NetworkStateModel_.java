/*
 * Supplies one NetworkStateModel per process. The first getInstance_ call builds it on the
 * application context and runs init_; later calls return the same object.
 */
package com.valberex.architecture.component.network.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkStateModel_ extends NetworkStateModel {
    private static NetworkStateModel_ instance_;

    private Context context_;

    private NetworkStateModel_(Context context) {
        context_ = context;
    }

    public static NetworkStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetworkStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // context must be set before afterInject, which registers the connectivity receiver on it;
        // swapping the two lines would call registerReceiver on null.
        this.context = context_;
        afterInject();
    }
}
