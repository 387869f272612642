/*
 * Asks the connection service to write newValue to one characteristic. The array is stored and
 * returned as given, without being copied.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.action;

public class BluetoothWriteAction extends BluetoothAction {
    private final byte[] newValue;

    public BluetoothWriteAction(String serviceUUID, String characteristicUUID, byte[] newValue) {
        super(serviceUUID, characteristicUUID);
        this.newValue = newValue;
    }

    public byte[] getNewValue() {
        return newValue;
    }
}
