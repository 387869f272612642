/*
 * A plain mutable pair of address and name, both null until set; ConnectedDeviceBluetoothInfoModel
 * copies it through these accessors.
 */
package com.valberex.architecture.component.bluetooth.security.domain;

/**
 * Address and name of a connected Bluetooth device.
 */
public class BluetoothInfo {
    private String address;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
