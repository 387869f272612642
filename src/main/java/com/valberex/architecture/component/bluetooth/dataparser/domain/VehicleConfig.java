package com.valberex.architecture.component.bluetooth.dataparser.domain;

import java.util.List;

/**
 * What the vehicle offers: its characteristics, its settings groups, its diagnostics codes and its
 * range (in metres).
 */
public class VehicleConfig {
    private Characteristic[] characteristics;
    private final VehicleSettingsGroup[] vehicleSettings;
    private List<Diagnostics> diagnostics;
    private final double range;

    /**
     * @param unused always null in the callers, which show no type for it
     */
    public VehicleConfig(Characteristic[] characteristics, Object unused, VehicleSettingsGroup[] vehicleSettings,
                         List<Diagnostics> diagnostics, double range) {
        this.characteristics = characteristics;
        this.vehicleSettings = vehicleSettings;
        this.diagnostics = diagnostics;
        this.range = range;
    }

    public Characteristic[] getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Characteristic[] characteristics) {
        this.characteristics = characteristics;
    }

    public VehicleSettingsGroup[] getVehicleSettings() {
        return vehicleSettings;
    }

    public List<Diagnostics> getDiagnostics() {
        return diagnostics;
    }

    public void setDiagnostics(List<Diagnostics> diagnostics) {
        this.diagnostics = diagnostics;
    }

    public double getRange() {
        return range;
    }
}
