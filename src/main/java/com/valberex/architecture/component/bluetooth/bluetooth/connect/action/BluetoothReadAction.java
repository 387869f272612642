/*
 * Asks the connection service to read one characteristic, named by its two UUIDs.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.action;

public class BluetoothReadAction extends BluetoothAction {
    public BluetoothReadAction(String serviceUUID, String characteristicUUID) {
        super(serviceUUID, characteristicUUID);
    }
}
