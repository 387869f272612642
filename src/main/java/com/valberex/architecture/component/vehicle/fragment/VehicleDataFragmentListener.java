package com.valberex.architecture.component.vehicle.fragment;

/**
 * Implemented by the activity hosting the vehicle dashboard.
 */
public interface VehicleDataFragmentListener {
    void onPairVehicleClicked();
}
