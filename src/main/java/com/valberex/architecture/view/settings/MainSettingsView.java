/*
 * Shows the current unit and language choices on their buttons and forwards each button press to
 * the listener. A click changes nothing here; new values appear only when showUnits or
 * showLanguage is called again.
 */
package com.valberex.architecture.view.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;

import com.valberex.architecture.R;
import com.valberex.architecture.component.settings.fragment.SettingsViewListener;
import com.valberex.architecture.component.settings.fragment.SettingsViewPresenter;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The main settings: units, language, and the ways to the display and profile settings, which
 * slide in over it into settingsViewSecondaryFragmentHolder.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_main_settings)
public class MainSettingsView extends BaseView implements SettingsViewPresenter {

    private final SettingsViewListener listener;

    @ViewById
    Button bSpeedUnit;
    @ViewById
    Button bTemperatureUnit;
    @ViewById
    Button bLanguage;

    public MainSettingsView(Context context, SettingsViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void showUnits(String speedUnit, String temperatureUnit) {
        // The resource key is built from the unit code: a speedUnit of "kmh" asks getStringByResId
        // for "unit_kmh". That result fills the placeholder in text_speed_unit. The temperature
        // line works the same way.
        bSpeedUnit.setText(getResources().getString(R.string.text_speed_unit, getStringByResId("unit_" + speedUnit)));
        bTemperatureUnit.setText(getResources().getString(R.string.text_temperature_unit, getStringByResId("unit_" + temperatureUnit)));
    }

    @Override
    public void showLanguage(String language) {
        // Same scheme with the "language_" prefix, so "de" gives "language_de".
        bLanguage.setText(getResources().getString(R.string.text_language, getStringByResId("language_" + language)));
    }

    @Click
    void bSpeedUnitClicked() {
        listener.onSpeedUnitClicked();
    }

    @Click
    void bTemperatureUnitClicked() {
        listener.onTemperatureUnitClicked();
    }

    @Click
    void bLanguageClicked() {
        listener.onLanguageClicked();
    }

    /**
     * The display and profile buttons have no fields; they only forward clicks.
     */
    @Click
    void bDisplaySettingsClicked() {
        listener.onDisplaySettingsClicked();
    }

    @Click
    void bUserProfileClicked() {
        listener.onUserProfileClicked();
    }
}
