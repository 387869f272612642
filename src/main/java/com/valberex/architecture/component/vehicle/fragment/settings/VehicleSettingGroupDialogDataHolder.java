package com.valberex.architecture.component.vehicle.fragment.settings;

/**
 * One slider of a settings group dialog.
 */
public class VehicleSettingGroupDialogDataHolder {
    /** Name of the setting's string. */
    public String nameRes;
    public String unit;
    public String settingId;
    public boolean enabled;
    /** Percent of the way from minValue to maxValue. */
    public int currentProgress;
    public long minValue;
    public long maxValue;
}
