/*
 * Subclass of TripRecordingViewService that assigns the parent's seven component fields from
 * shared getInstance_ calls, passing itself as the Context, then calls afterInject(). The
 * assignment happens in onCreate ahead of the parent's onCreate, and intent() returns a builder
 * that targets this subclass so that the assignment runs.
 */
package com.valberex.architecture.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

@SuppressLint("Registered")
public final class TripRecordingViewService_
        extends TripRecordingViewService {


    /**
     * Builder whose target is TripRecordingViewService_, the class whose onCreate fills the
     * fields.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onCreate() {
        // Order matters: the parent's onCreate runs only after the fields are set.
        init_();
        super.onCreate();
    }

    private void init_() {
        simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this);
        topicHandler = TopicHandlerImpl_.getInstance_(this);
        userUnitsModel = UserUnitsModel_.getInstance_(this);
        tripRecordingStateModel = TripRecordingStateModel_.getInstance_(this);
        locationModel = LocationModel_.getInstance_(this);
        tripRecordingModel = TripRecordingModel_.getInstance_(this);
        vehicleDataModelHandler = VehicleDataModelHandler_.getInstance_(this);
        // Runs only after every field above holds its instance.
        afterInject();
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, TripRecordingViewService_.class);
        }

    }

}
