/*
 * Commands a controller gives the vehicle dashboard: clock, trip and navigation text, metric
 * values, charge state, button and lock states, and Bluetooth and pairing status.
 */
package com.valberex.architecture.component.vehicle.fragment;

import com.valberex.architecture.component.shared.Metric;

import java.util.List;

/**
 * What the vehicle dashboard shows. updateClock is called off the UI thread.
 */
public interface VehicleDataViewPresenter {
    void updateClock(String time);

    /**
     * Values arrive as strings, with the number and its unit passed separately.
     */
    void updateTripDistance(String value, String unit);

    void updateTripDuration(String duration);

    void updateNavigationEta(String eta);

    void updateNavigationDistance(String value, String unit);

    void showCloudSoc(String value, String unit);

    void hideCloudSoc();

    /**
     * Null while the vehicle config is not known.
     */
    void showAvailableMetrics(List<Metric> metrics);

    void showMetricValue(Metric metric, String value, String unit);

    /**
     * Unlike the other values, state of charge arrives as a raw double.
     */
    void showStateOfCharge(double stateOfCharge);

    void showLockState();

    void hideLockState();

    /**
     * The assist level and light buttons each have three states here: enabled, disabled or hidden.
     */
    void setAssistLevelButtonEnabled();

    void setAssistLevelButtonDisabled();

    void hideAssistLevelButton();

    void setLightButtonEnabled();

    void setLightButtonDisabled();

    void hideLightButton();

    /**
     * Names of a string and a drawable resource.
     */
    void setAssistLevelState(String nameRes, String imageRes);

    void setLockState(long value);

    /**
     * Takes string and drawable resource names the same way as setAssistLevelState.
     */
    void setLightState(String nameRes, String imageRes);

    void showDeviceConnected();

    void showDeviceConnecting();

    void showDeviceConnectionFailed();

    void showBluetoothRadioOn();

    void showBluetoothRadioOff();

    void showVehiclePaired();

    void showVehicleNotPaired();

    void notifyInternetNotAvailable();
}
