/*
 * Gives the process-wide NavigationInfoModel: the first call builds it around the application
 * context and runs init_, and later calls return that same object whatever context they pass.
 */
package com.valberex.architecture.component.navigation.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationInfoModel_ extends NavigationInfoModel {
    private static NavigationInfoModel_ instance_;

    private Context context_;

    private NavigationInfoModel_(Context context) {
        context_ = context;
    }

    public static NavigationInfoModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction and restored after, so building this
            // bean registers nothing with a view the caller may be setting up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NavigationInfoModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }
}
