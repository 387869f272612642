/*
 * Callbacks from the vehicle dashboard view to its controller: taps on lights, assist level, lock,
 * pairing, Bluetooth enabling and retry, plus setLayoutMetric with a pair number and a Metric.
 */
package com.valberex.architecture.component.vehicle.fragment;

import com.valberex.architecture.component.shared.Metric;

/**
 * What the user does on the vehicle dashboard.
 */
public interface VehicleDataViewListener {
    void onLightsClicked();

    void onAssistLevelClicked();

    void onLockButtonClicked();

    void onPairVehicleClicked();

    void setLayoutMetric(int pair, Metric metric);

    void onEnableBluetoothClicked();

    void onRetryConnectionClicked();
}
