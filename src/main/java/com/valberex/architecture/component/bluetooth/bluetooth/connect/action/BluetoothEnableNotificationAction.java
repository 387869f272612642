/*
 * Asks the connection service to enable notifications on one characteristic, named by its two
 * UUIDs.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.action;

public class BluetoothEnableNotificationAction extends BluetoothAction {
    public BluetoothEnableNotificationAction(String serviceUUID, String characteristicUUID) {
        super(serviceUUID, characteristicUUID);
    }
}
