/*
 * Lazily creates the one NRFFirmwareVersionNumberModel instance on the first getInstance_ call and
 * returns that same instance on every later call. It keeps the application context rather than the
 * caller's, so the instance can outlive any activity. init_ has nothing to set up.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NRFFirmwareVersionNumberModel_ extends NRFFirmwareVersionNumberModel {
    private static NRFFirmwareVersionNumberModel_ instance_;

    private Context context_;

    private NRFFirmwareVersionNumberModel_(Context context) {
        context_ = context;
    }

    public static NRFFirmwareVersionNumberModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NRFFirmwareVersionNumberModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
