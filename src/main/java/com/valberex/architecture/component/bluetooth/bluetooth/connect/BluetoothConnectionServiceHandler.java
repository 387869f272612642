package com.valberex.architecture.component.bluetooth.bluetooth.connect;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionService;

/**
 * Keeps the connection service bound for the vehicle chip id it is given.
 */
public interface BluetoothConnectionServiceHandler {
    void setVehicleChipId(String chipId);

    /**
     * The bound service, or null before the first bind.
     */
    BluetoothConnectionService getBluetoothConnectionService();

    void retryBluetoothConnection();

    /**
     * Drops the current connection and binds again if the conditions for a connection still hold.
     * May be called from any thread.
     */
    void reset();
}
