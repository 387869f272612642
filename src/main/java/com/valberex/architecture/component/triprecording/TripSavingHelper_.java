/*
 * Supplies the single trip-saving helper, wiring its five dependencies from their own shared
 * instances before it starts listening.
 */
package com.valberex.architecture.component.triprecording;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripSavingHelper_ extends TripSavingHelper {
    private static TripSavingHelper_ instance_;

    private Context context_;

    private TripSavingHelper_(Context context) {
        context_ = context;
    }

    public static TripSavingHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built with the application context, which each dependency then also receives.
            instance_ = new TripSavingHelper_(context.getApplicationContext());
            instance_.init_();
            // The notifier found beforehand is restored once the helper and its dependencies are
            // set up.
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        tripRecordingStateModel = TripRecordingStateModel_.getInstance_(context_);
        tripRecordingModel = TripRecordingModel_.getInstance_(context_);
        userModel = UserModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        // Called last so every field is set before afterInject registers the state listener; the
        // listener reads the state model and, on save, the other beans.
        afterInject();
    }
}
