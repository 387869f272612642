/*
 * Lazily builds the single VehicleSettingsValueModel and hands it to every caller, so a setting
 * value stored in one place is read everywhere.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleSettingsValueModel_ extends VehicleSettingsValueModel {
    private static VehicleSettingsValueModel_ instance_;

    private Context context_;

    private VehicleSettingsValueModel_(Context context) {
        context_ = context;
    }

    public static VehicleSettingsValueModel_ getInstance_(Context context) {
        // Only the first call builds the instance, and init_ runs before it is returned.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleSettingsValueModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
