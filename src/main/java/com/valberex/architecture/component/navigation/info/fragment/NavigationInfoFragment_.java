/*
 * Subclass of NavigationInfoFragment that fills the base class's dependency fields and destination
 * argument before the base onCreate runs. It also keeps the inflated root view so views can be
 * looked up by id. Creation runs init_ while this fragment's view-change notifier is installed,
 * then calls the base onCreate. After onViewCreated, the notifier tells its registered listeners
 * that the views now exist. The static builder puts a destination LatLng into the arguments
 * Bundle, and injectFragmentArguments_ reads it back during init_.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.navigation.ValberexNavigationComponent_;
import com.valberex.architecture.component.navigation.NavigationPersistentStorage_;
import com.valberex.architecture.component.navigation.geocoder.ComoGeocoder_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel_;
import com.valberex.architecture.component.navigation.reversegeocoder.GoogleReverseGeocoder_;
import com.valberex.architecture.component.navigation.routecalculator.MapboxRouteCalculator_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationInfoFragment_
    extends NavigationInfoFragment
    implements HasViews
{

    /**
     * Bundle key shared by the builder's destinationLatLng setter and injectFragmentArguments_; if
     * the two used different strings, the destination would never reach the fragment.
     */
    public final static String DESTINATION_LAT_LNG_ARG = "destinationLatLng";
    /**
     * Root view returned by the base onCreateView. It is null before that and again after
     * onDestroyView, so internalFindViewById returns null outside the view's lifetime.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while fields are set up, so view-change listeners
        // registered during init_ or the base onCreate attach to it. The previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees the injected beans and the
        // destination argument.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked because of erasure, so a caller that expects the wrong view type
        // gets a ClassCastException at its own assignment, not here.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Order matters: the arguments are read and every bean is fetched before afterInject is
        // called at the end, so afterInject can rely on all of these fields being set.
        persistentStorage = new NavigationPersistentStorage_(getActivity());
        injectFragmentArguments_();
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        valberexNavigationComponent = ValberexNavigationComponent_.getInstance_(getActivity());
        routeCalculationDestinationModel = RouteCalculationDestinationModel_.getInstance_(getActivity());
        routeCalculationAddressModel = RouteCalculationAddressModel_.getInstance_(getActivity());
        routeCalculationStartModel = RouteCalculationStartModel_.getInstance_(getActivity());
        navigationStateModel = NavigationStateModel_.getInstance_(getActivity());
        navigationInfoModel = NavigationInfoModel_.getInstance_(getActivity());
        nextTurnInfoModel = NextTurnInfoModel_.getInstance_(getActivity());
        locationModel = LocationModel_.getInstance_(getActivity());
        arriveModel = ArriveModel_.getInstance_(getActivity());
        routeCalculator = MapboxRouteCalculator_.getInstance_(getActivity());
        reverseGeocoder = GoogleReverseGeocoder_.getInstance_(getActivity());
        geocoder = ComoGeocoder_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated, so listeners see the views of the fully built
        // layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NavigationInfoFragment_.FragmentBuilder_ builder() {
        return new NavigationInfoFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments Bundle or no destination key, destinationLatLng keeps whatever value
        // it already had.
        if (args_!= null) {
            if (args_.containsKey(DESTINATION_LAT_LNG_ARG)) {
                destinationLatLng = ((LatLng) args_.getSerializable(DESTINATION_LAT_LNG_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NavigationInfoFragment_.FragmentBuilder_, NavigationInfoFragment>
    {


        @Override
        public NavigationInfoFragment build() {
            NavigationInfoFragment_ fragment_ = new NavigationInfoFragment_();
            // The arguments are attached before the fragment is returned, so they are in place by
            // the time onCreate reads them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public NavigationInfoFragment_.FragmentBuilder_ destinationLatLng(LatLng destinationLatLng) {
            // Stored as a Serializable under DESTINATION_LAT_LNG_ARG and cast back to LatLng in
            // injectFragmentArguments_. Returning the builder lets calls be chained before build.
            args.putSerializable(NavigationInfoFragment_.DESTINATION_LAT_LNG_ARG, destinationLatLng);
            return this;
        }

    }

}
