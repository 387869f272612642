/*
 * Shows the settings group rows, hides them or toggles them enabled, and opens one group by id
 * with its name and an array of slider holders.
 */
package com.valberex.architecture.component.vehicle.fragment.settings;

import java.util.List;

/**
 * What the vehicle settings screen shows.
 */
public interface VehicleSettingsFeatureFragmentPresenter {
    void setVehicleSettings(List<VehicleSettingRowDataHolder> dataHolders);

    void hideVehicleSettings();

    void setVehicleSettingsDisabled();

    void setVehicleSettingsEnabled();

    void showVehicleSettingGroup(int groupId, String groupNameRes, VehicleSettingGroupDialogDataHolder[] settings);
}
