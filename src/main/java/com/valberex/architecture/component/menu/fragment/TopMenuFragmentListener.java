package com.valberex.architecture.component.menu.fragment;

/**
 * What the menu asks of the main screen.
 */
public interface TopMenuFragmentListener {
    void onSettingsRequested();

    void onVehicleSettingsRequested();
}
