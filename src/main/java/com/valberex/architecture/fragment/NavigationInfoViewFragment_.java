/*
 * Generated subclass that reads destinationLatLng from the fragment arguments during onCreate and
 * keeps the content view for id lookups. In onCreate it makes its own view-change notifier
 * current, injects the arguments, then lets the parent build the controller with the destination,
 * and afterwards puts the previous notifier back. Its builder serializes the LatLng into the
 * argument bundle.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.shared.LatLng;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills NavigationInfoViewFragment's arguments. Create instances through builder().
 */
@SuppressWarnings("ALL")
public final class NavigationInfoViewFragment_
        extends NavigationInfoViewFragment
        implements HasViews
{

    public static final String DESTINATION_LAT_LNG_ARG = "destinationLatLng";

    private View contentView_;

    /**
     * Belongs to this instance; no listener registers on it here, so the notification after
     * onViewCreated reaches nobody.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current only while init_ and super.onCreate run; the
        // second replaceNotifier call restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so destinationLatLng is already set when the parent creates the
        // controller with it.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's teardown, so id lookups return null until a new view is
        // created.
        this.contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NavigationInfoViewFragment_.FragmentBuilder_ builder() {
        return new NavigationInfoViewFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or no such key, destinationLatLng keeps its current value, which is null
        // on a fresh instance.
        if (args_ != null) {
            if (args_.containsKey(DESTINATION_LAT_LNG_ARG)) {
                // The value was stored with putSerializable under the same key, so it is cast back
                // to LatLng here.
                destinationLatLng = (LatLng) args_.getSerializable(DESTINATION_LAT_LNG_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<NavigationInfoViewFragment_.FragmentBuilder_, NavigationInfoViewFragment> {

        @Override
        public NavigationInfoViewFragment build() {
            NavigationInfoViewFragment_ fragment_ = new NavigationInfoViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NavigationInfoViewFragment_.FragmentBuilder_ destinationLatLng(LatLng destinationLatLng) {
            // Stores the LatLng by serialization under the key that injectFragmentArguments_
            // reads.
            args.putSerializable(DESTINATION_LAT_LNG_ARG, destinationLatLng);
            return this;
        }
    }
}
