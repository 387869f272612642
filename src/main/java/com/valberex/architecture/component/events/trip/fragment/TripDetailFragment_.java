/*
 * Extends TripDetailFragment to inject its shared beans and its trip detail URL argument during
 * onCreate. A builder creates the fragment with that URL in its arguments bundle. The fragment
 * keeps its inflated content view so views can be looked up by id until the view is destroyed.
 */
package com.valberex.architecture.component.events.trip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripDetailFragment_ extends TripDetailFragment
    implements HasViews
{

    public static final String TRIP_DETAIL_URL_ARG = "tripDetailUrl";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TripDetailFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while injecting and during the parent's onCreate;
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the parent's onCreate already sees the beans
        // and the URL.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the destroyed view makes later lookups return null until the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        // The arguments are read before afterInject, so tripDetailUrl is already set when it runs.
        injectFragmentArguments_();
        afterInject();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without the key, tripDetailUrl keeps the value the parent gives it.
        if (args_ != null && args_.containsKey(TRIP_DETAIL_URL_ARG)) {
            tripDetailUrl = args_.getString(TRIP_DETAIL_URL_ARG);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TripDetailFragment_.FragmentBuilder_ builder() {
        return new TripDetailFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TripDetailFragment_.FragmentBuilder_, TripDetailFragment>
    {


        public TripDetailFragment build() {
            TripDetailFragment_ fragment_ = new TripDetailFragment_();
            // The URL travels in the arguments bundle, so it is read back on each onCreate through
            // getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TripDetailFragment_.FragmentBuilder_ tripDetailUrl(String tripDetailUrl) {
            // The key is the one injectFragmentArguments_ reads.
            args.putString(TRIP_DETAIL_URL_ARG, tripDetailUrl);
            return this;
        }

    }

}
