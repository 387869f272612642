/*
 * Creates the single ScreenTimeoutSettingStateModel on the first request, using the application
 * context. That context is assigned to the inherited field before afterInject runs, and the same
 * instance is returned afterwards. No view notifier is current while the instance is built, so
 * nothing it registers reaches a fragment's notifier.
 */
package com.valberex.architecture.component.displaysettings.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScreenTimeoutSettingStateModel_ extends ScreenTimeoutSettingStateModel {
    private static ScreenTimeoutSettingStateModel_ instance_;

    private Context context_;

    private ScreenTimeoutSettingStateModel_(Context context) {
        context_ = context;
    }

    public static ScreenTimeoutSettingStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ScreenTimeoutSettingStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        afterInject();
    }
}
