package com.valberex.architecture.component.settings.fragment;

/**
 * What the main settings show: the chosen units and language.
 */
public interface SettingsViewPresenter {
    void showUnits(String speedUnit, String temperatureUnit);

    void showLanguage(String language);
}
