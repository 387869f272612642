/*
 * Creates the single STMFirmwareVersionNumberModel on the first request and hands back that same
 * object afterwards. Later calls ignore their context argument. No view notifier is current while
 * the instance is built, and the caller's notifier is restored once it exists.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class STMFirmwareVersionNumberModel_ extends STMFirmwareVersionNumberModel {
    private static STMFirmwareVersionNumberModel_ instance_;

    private Context context_;

    private STMFirmwareVersionNumberModel_(Context context) {
        context_ = context;
    }

    public static STMFirmwareVersionNumberModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new STMFirmwareVersionNumberModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
