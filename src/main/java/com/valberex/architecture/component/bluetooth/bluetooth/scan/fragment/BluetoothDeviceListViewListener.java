package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;

/**
 * What the nearby-bike list asks of its controller.
 */
public interface BluetoothDeviceListViewListener {
    void onDeviceClicked(ValberexBluetoothDevice device);

    void onScanAgainClicked();

    void onEnableBluetoothClicked();
}
