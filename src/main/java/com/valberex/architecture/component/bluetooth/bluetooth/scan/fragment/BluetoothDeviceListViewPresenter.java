/*
 * Receives what the nearby-bike list must display: the found devices and three scan flags.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;

import java.util.List;

/**
 * What the nearby-bike list shows.
 */
public interface BluetoothDeviceListViewPresenter {
    void showDevices(List<ValberexBluetoothDevice> devices);

    /**
     * Each flag arrives false when its model holds null.
     */
    void showScanState(boolean scanning, boolean bluetoothOn, boolean locationOn);
}
