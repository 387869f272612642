/*
 * Supplies the one shared NRFBlFirmwareVersionNumberModel, created on first request and reused
 * afterwards, so every holder reads the same bootloader version.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NRFBlFirmwareVersionNumberModel_ extends NRFBlFirmwareVersionNumberModel {
    private static NRFBlFirmwareVersionNumberModel_ instance_;

    private Context context_;

    private NRFBlFirmwareVersionNumberModel_(Context context) {
        context_ = context;
    }

    public static NRFBlFirmwareVersionNumberModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and restored afterwards,
            // so the build does not attach to a view being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NRFBlFirmwareVersionNumberModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
