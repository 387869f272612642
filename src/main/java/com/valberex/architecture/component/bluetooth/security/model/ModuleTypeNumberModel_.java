/*
 * Lazily creates the one ModuleTypeNumberModel, so the security component and any reader share the
 * module type value.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleTypeNumberModel_ extends ModuleTypeNumberModel {
    private static ModuleTypeNumberModel_ instance_;

    private Context context_;

    private ModuleTypeNumberModel_(Context context) {
        context_ = context;
    }

    public static ModuleTypeNumberModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built once from the application context; later calls skip construction and return
            // the stored instance.
            instance_ = new ModuleTypeNumberModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
