/*
 * Supplies one NextTurnInfoModel per process: the first getInstance_ call creates it on the
 * application context, and every call returns that object.
 */
package com.valberex.architecture.component.navigation.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NextTurnInfoModel_ extends NextTurnInfoModel {
    private static NextTurnInfoModel_ instance_;

    private Context context_;

    private NextTurnInfoModel_(Context context) {
        context_ = context;
    }

    public static NextTurnInfoModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is swapped out during construction and restored after, keeping the
            // caller's view notifications apart.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NextTurnInfoModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }
}
