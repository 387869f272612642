/*
 * Generated subclass that copies the tripDetailUrl string from the fragment arguments into the
 * field during onCreate. Its builder writes the URL under the same key. Unlike its siblings here,
 * it keeps no content view and uses no view-change notifier.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Sets the fragment argument of TripDetailViewFragment. Create instances through builder().
 */
@SuppressWarnings("ALL")
public final class TripDetailViewFragment_ extends TripDetailViewFragment {

    public static final String TRIP_DETAIL_URL_ARG = "tripDetailUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The argument is set before super.onCreate, which creates the controller with it.
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
    }

    public static TripDetailViewFragment_.FragmentBuilder_ builder() {
        return new TripDetailViewFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or no such key, tripDetailUrl keeps its current value, null on a fresh
        // instance, and the controller is then built with null.
        if (args_ != null && args_.containsKey(TRIP_DETAIL_URL_ARG)) {
            tripDetailUrl = args_.getString(TRIP_DETAIL_URL_ARG);
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<TripDetailViewFragment_.FragmentBuilder_, TripDetailViewFragment> {

        @Override
        public TripDetailViewFragment build() {
            TripDetailViewFragment_ fragment_ = new TripDetailViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TripDetailViewFragment_.FragmentBuilder_ tripDetailUrl(String tripDetailUrl) {
            // Written under the key that injectFragmentArguments_ reads; arguments are restored
            // with a recreated fragment, so the URL survives recreation.
            args.putString(TRIP_DETAIL_URL_ARG, tripDetailUrl);
            return this;
        }
    }
}
