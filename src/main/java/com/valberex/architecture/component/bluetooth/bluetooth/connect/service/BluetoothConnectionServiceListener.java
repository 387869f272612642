/*
 * Callbacks for a Bluetooth connection: a characteristic that changed, was read or was written,
 * each given with its namespace, its name and raw bytes, plus connection established and
 * connection lost.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.service;

public interface BluetoothConnectionServiceListener {
    void onCharacteristicChanged(String characteristicNamespace, String characteristic, byte[] data);

    void onCharacteristicRead(String characteristicNamespace, String characteristic, byte[] data);

    void onCharacteristicWritten(String characteristicNamespace, String characteristic, byte[] data);

    void onConnectionEstabished();

    void onConnectionLost();
}
