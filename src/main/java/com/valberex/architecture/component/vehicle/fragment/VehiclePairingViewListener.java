package com.valberex.architecture.component.vehicle.fragment;

/**
 * What the pairing view asks of its controller.
 */
public interface VehiclePairingViewListener {
    void onPairCompleteSeen();
}
