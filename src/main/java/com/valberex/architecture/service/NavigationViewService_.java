/*
 * Subclass of NavigationViewService that, on creation, fills the parent's component fields with
 * shared instances before the parent's own onCreate runs, and offers an intent builder aimed at
 * itself. Each field gets the result of a getInstance_ call that receives the service as its
 * Context, and afterInject() runs once every field is set. Starting the service through intent()
 * targets this subclass, so the field filling in onCreate takes place.
 */
package com.valberex.architecture.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.DebugStateModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

@SuppressLint("Registered")
public final class NavigationViewService_
        extends com.valberex.architecture.service.NavigationViewService {


    /**
     * Entry point for starting the service: the builder names NavigationViewService_ as the target
     * class, not the base class.
     */
    public static NavigationViewService_.IntentBuilder_ intent(Context context) {
        return new NavigationViewService_.IntentBuilder_(context);
    }

    @Override
    public void onCreate() {
        // Fields are assigned before super.onCreate() so the parent's start-up code finds them set
        // rather than null.
        init_();
        super.onCreate();
    }

    private void init_() {
        simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this);
        topicHandler = TopicHandlerImpl_.getInstance_(this);
        userUnitsModel = UserUnitsModel_.getInstance_(this);
        routeCalculationDestinationModel = RouteCalculationDestinationModel_.getInstance_(this);
        routeCalculationAddressModel = RouteCalculationAddressModel_.getInstance_(this);
        routeCalculationStartModel = RouteCalculationStartModel_.getInstance_(this);
        navigationStateModel = NavigationStateModel_.getInstance_(this);
        navigationInfoModel = NavigationInfoModel_.getInstance_(this);
        nextTurnInfoModel = NextTurnInfoModel_.getInstance_(this);
        debugStateModel = DebugStateModel_.getInstance_(this);
        // Called last, after all ten fields hold their instances, so it may rely on any of them.
        afterInject();
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<NavigationViewService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, NavigationViewService_.class);
        }

    }

}
