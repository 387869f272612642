package com.valberex.architecture.component.bluetooth.dataparser.domain;

/**
 * The settings of one assist mode, with the names of its icon and title resources.
 */
public class VehicleSettingsGroup {
    private final int id;
    private final String iconRes;
    private final String nameRes;
    private final VehicleSetting[] vehicleSettings;

    public VehicleSettingsGroup(int id, String iconRes, String nameRes, VehicleSetting[] vehicleSettings) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.vehicleSettings = vehicleSettings;
    }

    public String getNameRes() {
        return nameRes;
    }

    public VehicleSetting[] getVehicleSettings() {
        return vehicleSettings;
    }
}
