package com.valberex.architecture.component.vehicle.fragment.settings;

/**
 * One row of the vehicle settings list: a settings group.
 */
public class VehicleSettingRowDataHolder {
    /** Name of the group's title string. */
    public String titleResId;
    public int id;
    public String value;
}
