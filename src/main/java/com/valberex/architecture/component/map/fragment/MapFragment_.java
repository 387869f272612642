/*
 * Subclass of MapFragment that the host must use. In onCreate it first assigns the binder, the
 * topic handler and every model from their singleton factories, then calls afterInject, and only
 * then hands over to the parent's onCreate. The parent's lifecycle code and the binders therefore
 * find each field set. The nested builder creates this subclass and attaches the arguments it has
 * gathered.
 */
package com.valberex.architecture.component.map.fragment;

import android.os.Bundle;

import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.map.model.FollowLocationModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Fills MapFragment's beans before its lifecycle code runs. Create it through builder().
 */
public final class MapFragment_ extends MapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run before super.onCreate. Otherwise the parent's onCreate would meet unset
        // models.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is available in onCreate. The singleton factories shown in this document
        // keep only the application context, so every MapFragment shares the same model instances.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        locationModel = LocationModel_.getInstance_(getActivity());
        followLocationModel = FollowLocationModel_.getInstance_(getActivity());
        navigationStateModel = NavigationStateModel_.getInstance_(getActivity());
        vehicleCloudDataModel = VehicleCloudDataModel_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        // Called only after every field is assigned, so setup code can use any of them.
        afterInject();
    }

    public static MapFragment_.FragmentBuilder_ builder() {
        return new MapFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<MapFragment_.FragmentBuilder_, MapFragment> {

        @Override
        public MapFragment build() {
            // build() always creates the subclass, which is what makes the injection in onCreate
            // happen. args is the bundle the builder has collected.
            MapFragment_ fragment_ = new MapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
