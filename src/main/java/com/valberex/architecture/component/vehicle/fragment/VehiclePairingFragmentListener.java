package com.valberex.architecture.component.vehicle.fragment;

/**
 * Told how pairing a bike went.
 */
public interface VehiclePairingFragmentListener {
    void onVehiclePairingComplete(String chipId);

    void onContinueVehiclePairingClicked(String chipId);

    void onVehiclePairingFailed();
}
