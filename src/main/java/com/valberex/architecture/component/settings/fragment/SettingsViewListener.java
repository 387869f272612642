package com.valberex.architecture.component.settings.fragment;

/**
 * What the main settings view asks of its controller.
 */
public interface SettingsViewListener {
    void onSpeedUnitClicked();

    void onTemperatureUnitClicked();

    void onLanguageClicked();

    void onDisplaySettingsClicked();

    void onUserProfileClicked();
}
