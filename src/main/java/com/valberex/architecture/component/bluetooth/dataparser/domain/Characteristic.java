/*
 * Describes one vehicle metric. Every field is fixed at construction except its states, which can
 * be replaced later. Its identifier comes from the Bluetooth info when there is one and from the
 * registry info otherwise.
 */
package com.valberex.architecture.component.bluetooth.dataparser.domain;

import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.bluetooth.registry.domain.RegistryDataParseInfo;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.unitprinter.Unit;

/**
 * A metric of the vehicle, where it is read from (a Bluetooth characteristic or a register) and
 * the multiplier that turns the raw number into the unit.
 */
public class Characteristic {
    private final Metric metric;
    private final Unit unit;
    private final double multiplier;
    /**
     * Not final: setStates swaps the array, and getStates hands out the array itself.
     */
    private State[] states;
    private final RegistryDataParseInfo registryDataParseInfo;
    private final BluetoothCharacteristicInfo bluetoothCharacteristicInfo;

    /**
     * @param unused always null in the callers, which show no type for it
     */
    public Characteristic(Metric metric, Unit unit, double multiplier, State[] states, Object unused,
                          RegistryDataParseInfo registryDataParseInfo, BluetoothCharacteristicInfo bluetoothCharacteristicInfo) {
        // The fifth constructor argument is not stored anywhere.
        this.metric = metric;
        this.unit = unit;
        this.multiplier = multiplier;
        this.states = states;
        this.registryDataParseInfo = registryDataParseInfo;
        this.bluetoothCharacteristicInfo = bluetoothCharacteristicInfo;
    }

    public Metric getMetric() {
        return metric;
    }

    public Unit getUnit() {
        return unit;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public State[] getStates() {
        return states;
    }

    public void setStates(State[] states) {
        this.states = states;
    }

    public RegistryDataParseInfo getRegistryDataParseInfo() {
        return registryDataParseInfo;
    }

    public BluetoothCharacteristicInfo getBluetoothCharacteristicInfo() {
        return bluetoothCharacteristicInfo;
    }

    /**
     * Falls back to the registry id and calculation, stripped to letters and digits as in the
     * Bluetooth form; for example, id R1 with calculation [2] gives R12. Without Bluetooth info,
     * registry info must be present.
     */
    public String getUniqueIdentifier() {
        if (bluetoothCharacteristicInfo != null) {
            return bluetoothCharacteristicInfo.getUniqueIdentifier();
        }
        return (registryDataParseInfo.getRegistryId() + registryDataParseInfo.getCalculation()).replaceAll("[^A-Za-z0-9]", "");
    }
}
