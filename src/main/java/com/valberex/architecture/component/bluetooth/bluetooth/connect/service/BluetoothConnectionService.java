package com.valberex.architecture.component.bluetooth.bluetooth.connect.service;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothEnableNotificationAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothReadAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;

/**
 * The GATT link to the bike. Actions are queued and run one at a time; their results reach every
 * listener.
 */
public interface BluetoothConnectionService {
    void addListener(BluetoothConnectionServiceListener listener);

    void addEnableNotificationsAction(BluetoothEnableNotificationAction action);

    void addReadAction(BluetoothReadAction action);

    void addWriteAction(BluetoothWriteAction action);
}
