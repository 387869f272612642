/*
 * Builds the one ValberexUserSettingsComponent bean on the first getInstance_ call, on the
 * application context, and returns it on every later call. During construction the view notifier
 * is cleared and afterwards restored.
 */
package com.valberex.architecture.component.settings;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserSettingsComponent_ extends ValberexUserSettingsComponent {
    private static ValberexUserSettingsComponent_ instance_;

    private Context context_;

    private ValberexUserSettingsComponent_(Context context) {
        context_ = context;
    }

    public static ValberexUserSettingsComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserSettingsComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing to inject. Values arrive only through the setters.
     */
    private void init_() {

    }
}
