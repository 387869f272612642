/*
 * Pairs a NavigationInfoFragment controller with a NavigationInfoView. The destination given to
 * this fragment is passed into the controller's builder, but only when SimpleViewFragment creates
 * a new controller; a controller found again by its tag keeps the destination it was first built
 * with.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoFragment;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoFragment_;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.view.navigationinfo.NavigationInfoView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * The route panel with NavigationInfoFragment as its main child; without a destination it starts
 * with the search.
 */
@EFragment
public class NavigationInfoViewFragment extends SimpleViewFragment<NavigationInfoFragment> {

    /**
     * Fully qualified tag that is unique to this screen, so the child manager's tag lookup finds
     * this controller and no other.
     */
    private static final String NAVIGATION_INFO_FRAGMENT_TAG = "com.valberex.architecture.fragment.NavigationInfoViewFragment.NAVIGATION_INFO_FRAGMENT_TAG";

    /**
     * Set by the generated subclass from the arguments before super.onCreate runs. It stays null
     * when no destination was supplied, and the controller is then built with null.
     */
    @FragmentArg
    LatLng destinationLatLng;

    @Override
    protected NavigationInfoFragment createMainFragment() {
        return NavigationInfoFragment_.builder().destinationLatLng(destinationLatLng).build();
    }

    @Override
    protected View createView(Context context) {
        // The view gets the same controller instance that is held in fragment, and it calls that
        // controller directly.
        return NavigationInfoView_.build(getContext(), fragment);
    }

    @Override
    protected String getMainFragmentTag() {
        return NAVIGATION_INFO_FRAGMENT_TAG;
    }
}
