/*
 * Controls the main settings screen. It binds the units and language models to the presenter. On
 * each unit or language tap it writes the next supported value back into the model. Taps on
 * display and profile settings are forwarded to the parent settings fragment.
 */
package com.valberex.architecture.component.settings.fragment;

import com.valberex.architecture.component.settings.ValberexUserSettingsComponent;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;
import com.valberex.architecture.fragment.SettingsViewFragment;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

import java.util.Arrays;

/**
 * The main settings: each tap on a unit or the language moves on to the next supported one; the
 * sub-screens open in the settings screen that holds this controller.
 */
@EFragment
public class SettingsFragment extends BaseControllerFragment<Object, SettingsViewPresenter> implements SettingsViewListener {

    @Bean
    ValberexUserSettingsComponent valberexUserSettingsComponent;
    @Bean
    UserLanguageModel userLanguageModel;

    /**
     * Shows both units together whenever the units model is reported.
     */
    private final ObservableListener unitsBinder = () -> {
        UnitSet units = userUnitsModel.getData();
        getPresenter().showUnits(units.getSpeedUnit(), units.getTemperatureUnit());
    };

    private final ObservableListener languageBinder = () -> getPresenter().showLanguage(currentLanguage());

    @Override
    protected void bindModels() {
        bind(userUnitsModel, unitsBinder);
        bind(userLanguageModel, languageBinder);
    }

    /**
     * When the user has picked no language, the configured default is used, and that default is
     * null if the application never set it.
     */
    private String currentLanguage() {
        return userLanguageModel.isDataAvailable() ? userLanguageModel.getData() : valberexUserSettingsComponent.getDefaultLanguage();
    }

    /** The entry after the current one, or the first one. */
    private static String next(String[] supported, String current) {
        // Example: with supported {"kmh","mph"} and current "mph", indexOf gives 1, plus 1 is 2,
        // and 2 % 2 is 0, so "kmh" comes next. A current value that is null or not listed gives
        // indexOf -1 and so the first entry. An empty array throws ArithmeticException.
        return supported[(Arrays.asList(supported).indexOf(current) + 1) % supported.length];
    }

    @Override
    public void onSpeedUnitClicked() {
        // The unit set read from the model is changed and then passed back through setData, which
        // is the step that stores the change.
        UnitSet units = userUnitsModel.getData();
        units.setSpeedUnit(next(valberexUserSettingsComponent.getSupportedSpeedUnits(), units.getSpeedUnit()));
        userUnitsModel.setData(units);
    }

    @Override
    public void onTemperatureUnitClicked() {
        UnitSet units = userUnitsModel.getData();
        units.setTemperatureUnit(next(valberexUserSettingsComponent.getSupportedTempUnits(), units.getTemperatureUnit()));
        userUnitsModel.setData(units);
    }

    @Override
    public void onLanguageClicked() {
        userLanguageModel.setData(next(valberexUserSettingsComponent.getSupportedLanguages(), currentLanguage()));
    }

    /**
     * Requires the parent fragment to be a SettingsViewFragment, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onDisplaySettingsClicked() {
        ((SettingsViewFragment) getParentFragment()).showDisplaySettingsViewFragment();
    }

    @Override
    public void onUserProfileClicked() {
        ((SettingsViewFragment) getParentFragment()).showUserProfileSettingsViewFragment();
    }
}
