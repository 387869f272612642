/*
 * Lazily creates the process-wide handler on the application context and runs its injection. The
 * units model is assigned first, then afterInject registers the change listener and pushes the
 * first printer.
 */
package com.valberex.architecture;

import android.content.Context;

import com.valberex.architecture.component.settings.model.UserUnitsModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnitPrinterHandler_ extends UnitPrinterHandler {
    private static UnitPrinterHandler_ instance_;

    private Context context_;

    private UnitPrinterHandler_(Context context) {
        context_ = context;
    }

    public static UnitPrinterHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the singleton is built, so its beans do
            // not attach to a view being created; the previous notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UnitPrinterHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        userUnitsModel = UserUnitsModel_.getInstance_(context_);
        afterInject();
    }
}
