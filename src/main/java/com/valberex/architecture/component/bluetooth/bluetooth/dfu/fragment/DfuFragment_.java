/*
 * Adds setup to DfuFragment: it fills in arguments and shared dependencies, and it calls
 * afterViews once the view exists. onCreate makes this fragment's notifier current and runs init_,
 * which reads the arguments, fetches singletons using the activity, registers for view changes and
 * calls afterInject. It then runs super.onCreate and restores the previous notifier. onCreateView
 * keeps the parent's view or inflates view_dfu. onViewCreated fires the notifier, which reaches
 * onViewChanged and so afterViews. FragmentBuilder_ stores deviceAddress and deviceName under the
 * same keys that injectFragmentArguments_ reads.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DfuFragment_ extends DfuFragment
        implements HasViews, OnViewChangedListener {

    public static final String DEVICE_ADDRESS_ARG = "deviceAddress";
    public static final String DEVICE_NAME_ARG = "deviceName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ goes to whichever notifier is current, so this
        // swap routes it to this fragment's own notifier; restoring the previous one afterwards
        // keeps later registrations going where they went before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>
    T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false, because the fragment manager attaches the returned
            // view itself.
            contentView_ = inflater.inflate(R.layout.view_dfu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the held view so lookups after the view is destroyed return null instead of
        // reaching old views.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // Uses the activity as the context for the singletons; onCreate runs after the fragment is
        // attached, so getActivity is set at this point.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so afterViews runs only when the parent's setup
        // of the view is done.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves the field unchanged, which for a new fragment means null.
            if (args.containsKey(DEVICE_ADDRESS_ARG)) {
                deviceAddress = args.getString(DEVICE_ADDRESS_ARG);
            }
            if (args.containsKey(DEVICE_NAME_ARG)) {
                deviceName = args.getString(DEVICE_NAME_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DfuFragment> {

        @Override
        public DfuFragment build() {
            // Builds the subclass, so that arguments and dependencies are filled in; args is the
            // builder's bundle, written by the setters below.
            DfuFragment_ fragment_ = new DfuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ deviceAddress(String deviceAddress) {
            args.putString(DEVICE_ADDRESS_ARG, deviceAddress);
            return this;
        }

        public FragmentBuilder_ deviceName(String deviceName) {
            args.putString(DEVICE_NAME_ARG, deviceName);
            return this;
        }

    }
}
