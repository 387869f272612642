package com.valberex.architecture.component.navigation.info.fragment;

/**
 * The screen hosting the route panel.
 */
public interface NavigationInfoFragmentListener {
    void hideNavigationInfoFragment();

    void onRouteCalculationComplete();

    void onNavigationStarted();

    void onStopNavigationRequested();
}
