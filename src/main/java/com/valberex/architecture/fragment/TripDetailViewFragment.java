/*
 * Screen that pairs a TripDetailFragment controller with a TripDetailView. The tripDetailUrl
 * argument reaches the controller only when SimpleViewFragment creates a new one; a controller
 * found again by its tag keeps the URL it was first built with.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.events.trip.fragment.TripDetailFragment;
import com.valberex.architecture.component.events.trip.fragment.TripDetailFragment_;
import com.valberex.architecture.view.tripdetail.TripDetailView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * The trip detail screen with TripDetailFragment as its controller, which loads the trip at
 * tripDetailUrl.
 */
@EFragment
public class TripDetailViewFragment extends SimpleViewFragment<TripDetailFragment> {

    private static final String TRIP_DETAIL_FRAGMENT_TAG = "com.valberex.architecture.fragment.TripDetailViewFragment.TRIP_DETAIL_FRAGMENT_TAG";

    /**
     * Filled from the arguments by the generated subclass before super.onCreate runs. It is null
     * if no URL was supplied.
     */
    @FragmentArg
    String tripDetailUrl;

    @Override
    protected TripDetailFragment createMainFragment() {
        // Called only when no child exists under the tag, so the URL travels in the controller's
        // own arguments from then on.
        return TripDetailFragment_.builder().tripDetailUrl(tripDetailUrl).build();
    }

    @Override
    protected View createView(Context context) {
        // The view is handed the controller instance held in fragment.
        return TripDetailView_.build(getContext(), fragment);
    }

    @Override
    protected String getMainFragmentTag() {
        return TRIP_DETAIL_FRAGMENT_TAG;
    }
}
