/*
 * Output side of pairing: show the paired vehicle, show a finished pairing with chip id, name and
 * photo, or report a failure with its RequestError and message.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.graphics.Bitmap;

import com.valberex.architecture.component.network.network.RequestError;

/**
 * What the pairing controller shows through its view.
 */
public interface VehiclePairingViewPresenter {
    void showPairedVehicleView();

    void showPairingComplete(String chipId, String vehicleName, Bitmap vehiclePhoto);

    void notifyPairingFailed(RequestError requestError, String message);
}
