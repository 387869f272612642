/*
 * Describes one adjustable motor setting: its label resource name, scaling multiplier and offset,
 * bounds, default, unit, control type, and the Bluetooth characteristic whose unique identifier
 * names the setting. Multiplier, default and maximum can be changed after construction through
 * their setters, while the other values stay fixed.
 */
package com.valberex.architecture.component.bluetooth.dataparser.domain;

import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.shared.unitprinter.Unit;

/**
 * A motor setting the user can change. Its raw value on the bike, times the multiplier, less the
 * offset, gives the value in the unit, between min and max.
 */
public class VehicleSetting {
    private final String nameRes;
    /**
     * Example: a raw value of 250 with multiplier 0.1 and offset 5 gives 250 × 0.1 − 5 = 20 in the
     * unit.
     */
    private double multiplier;
    private long defaultValue;
    private final long minValue;
    private long maxValue;
    private final Unit unit;
    private final SettingType settingType;
    private final BluetoothCharacteristicInfo bluetoothCharacteristicInfo;
    private final long valueOffset;

    /**
     * The four Object parameters are always null in the callers, which show no type for them.
     */
    public VehicleSetting(Object unused1, String nameRes, double multiplier, long defaultValue, long minValue, long maxValue, Unit unit,
                          SettingType settingType, Object unused2, Object unused3, Object unused4,
                          BluetoothCharacteristicInfo bluetoothCharacteristicInfo, long valueOffset) {
        // The four Object arguments are not stored anywhere.
        this.nameRes = nameRes;
        this.multiplier = multiplier;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unit = unit;
        this.settingType = settingType;
        this.bluetoothCharacteristicInfo = bluetoothCharacteristicInfo;
        this.valueOffset = valueOffset;
    }

    public String getNameRes() {
        return nameRes;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public long getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(long defaultValue) {
        this.defaultValue = defaultValue;
    }

    public long getMinValue() {
        return minValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public Unit getUnit() {
        return unit;
    }

    public long getValueOffset() {
        return valueOffset;
    }

    public BluetoothCharacteristicInfo getBluetoothCharacteristicInfo() {
        return bluetoothCharacteristicInfo;
    }

    /**
     * The identifier comes from the characteristic info, so that info must be non-null.
     * VehicleSettingsValueModel keys values by this identifier, and VehicleConfigModel looks the
     * setting up by it.
     */
    public String getUniqueIdentifier() {
        return bluetoothCharacteristicInfo.getUniqueIdentifier();
    }

    /**
     * slider is the only control type there is.
     */
    public enum SettingType {
        slider
    }
}
