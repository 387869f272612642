package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;

/**
 * Told which nearby bike the user picked.
 */
public interface BluetoothDeviceListFragmentListener {
    void onNearbyBluetoothDeviceSelected(ValberexBluetoothDevice device);
}
