/*
 * Gives out the single ExternalDisplayComponent, created on the first request with the application
 * context and returned unchanged on every later call. Its init_ is empty because the bean has no
 * fields to inject.
 */
package com.valberex.architecture.component.externaldisplay;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExternalDisplayComponent_ extends ExternalDisplayComponent {
    private static ExternalDisplayComponent_ instance_;

    private Context context_;

    private ExternalDisplayComponent_(Context context) {
        context_ = context;
    }

    public static ExternalDisplayComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ExternalDisplayComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
