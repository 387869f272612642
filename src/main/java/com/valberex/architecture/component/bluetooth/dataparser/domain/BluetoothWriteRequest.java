package com.valberex.architecture.component.bluetooth.dataparser.domain;

/**
 * A raw value to write to the characteristic or setting with this unique identifier.
 */
public class BluetoothWriteRequest {
    private long newValue;
    private final String bluetoothCharacteristicId;
    /**
     * The value as the user sees it; the raw value when none is given.
     */
    public Long literalValue;

    public BluetoothWriteRequest(long newValue, String bluetoothCharacteristicId) {
        this(newValue, bluetoothCharacteristicId, newValue);
    }

    public BluetoothWriteRequest(long newValue, String bluetoothCharacteristicId, long literalValue) {
        this.newValue = newValue;
        this.bluetoothCharacteristicId = bluetoothCharacteristicId;
        this.literalValue = literalValue;
    }

    public long getNewValue() {
        return newValue;
    }

    public void setNewValue(long newValue) {
        this.newValue = newValue;
    }

    public String getBluetoothCharacteristicId() {
        return bluetoothCharacteristicId;
    }
}
