/*
 * Settings screen for the night look and the keep-screen-on mode, both held in persistent
 * singleton models. bindModels ties each model to a refresh that copies its value into the switch
 * or into the three radio buttons. Each click handler writes the widget's choice back into the
 * model, so the widgets follow the model rather than their own state.
 */
package com.valberex.architecture.component.displaysettings.fragment;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel.KeepScreenOn;
import com.valberex.architecture.component.shared.BaseControllerFragment;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Night style on or off, and when the main screen stays on.
 */
@EFragment(R.layout.fragment_display_settings)
public class DisplaySettingsFragment extends BaseControllerFragment<Object, Object> {

    @Bean
    NightStateModel nightStateModel;
    @Bean
    ScreenTimeoutSettingStateModel screenTimeoutSettingStateModel;

    @ViewById
    CompoundButton swNightMode;
    @ViewById
    RadioButton rbScreenNever;
    @ViewById
    RadioButton rbScreenNavigating;
    @ViewById
    RadioButton rbScreenAlways;

    @Override
    protected void bindModels() {
        bind(nightStateModel, () -> swNightMode.setChecked(nightStateModel.getData()));
        // Exactly one of the three buttons ends up checked for any stored value; the equality
        // tests also clear the other two, so checks left from a previous value go away.
        bind(screenTimeoutSettingStateModel, () -> {
            KeepScreenOn keepScreenOn = screenTimeoutSettingStateModel.getData();
            rbScreenNever.setChecked(keepScreenOn == KeepScreenOn.NEVER);
            rbScreenNavigating.setChecked(keepScreenOn == KeepScreenOn.WHILE_NAVIGATING_OR_RECORDING);
            rbScreenAlways.setChecked(keepScreenOn == KeepScreenOn.ALWAYS);
        });
    }

    @Click
    void swNightModeClicked() {
        // A CompoundButton toggles before its click listener runs, so isChecked already gives the
        // new state.
        nightStateModel.setData(swNightMode.isChecked());
    }

    @Click
    void rbScreenNeverClicked() {
        screenTimeoutSettingStateModel.setData(KeepScreenOn.NEVER);
    }

    @Click
    void rbScreenNavigatingClicked() {
        screenTimeoutSettingStateModel.setData(KeepScreenOn.WHILE_NAVIGATING_OR_RECORDING);
    }

    @Click
    void rbScreenAlwaysClicked() {
        screenTimeoutSettingStateModel.setData(KeepScreenOn.ALWAYS);
    }
}
