package com.valberex.architecture.component.bluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned bike: its Bluetooth device and the chip id (lowercase hex) it advertises.
 */
public class ValberexBluetoothDevice {
    private final BluetoothDevice bluetoothDevice;
    private final String chipId;

    public ValberexBluetoothDevice(BluetoothDevice bluetoothDevice, String chipId) {
        this.bluetoothDevice = bluetoothDevice;
        this.chipId = chipId;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getChipId() {
        return chipId;
    }
}
