/*
 * View-side calls the settings fragment makes beyond the base presenter: opening the consent,
 * reset and calibration dialogs and toggling the calibration and restart buttons.
 */
package com.valberex.architecture.settings;

import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingsFeatureFragmentPresenter;

public interface AmplerVehicleSettingsFeatureFragmentPresenter extends VehicleSettingsFeatureFragmentPresenter {
    void showSettingsConsentDialog();
    void showResetButtonConfirmationDialog();
    void showCalibrationConfirmationDialog();
    void showCalibrationButton();
    void showRestartButton();
    void hideCalibrationButton();
    void hideRestartButton();

}
