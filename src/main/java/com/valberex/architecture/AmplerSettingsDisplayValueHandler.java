/*
 * Adjusts the vehicle config's display limits whenever the module type number changes. Once both
 * models hold data, the settings are rewritten with either a lower or a normal set of maximum
 * values and multipliers, chosen by module type, and the config is passed back to its model. Only
 * the module type model is observed, so the config model must already hold data when the module
 * type changes for anything to happen. Settings are matched by their name resource strings, and
 * settings with any other name are left as they are.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSettingsGroup;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AmplerSettingsDisplayValueHandler implements ObservableListener {
    @Bean
    ModuleTypeNumberModel moduleTypeNumberModel;
    @Bean
    VehicleConfigModel vehicleConfigModel;

    @AfterInject
    void afterInject() {
        // Registering here, after injection, means moduleTypeNumberModel is already set when
        // addListener runs.
        moduleTypeNumberModel.addListener(this);
    }

    @Override
    public void onDataChanged() {
        // If either model has no data, nothing is changed and the config keeps its current limits.
        if(!moduleTypeNumberModel.isDataAvailable() || !vehicleConfigModel.isDataAvailable()){
            return;
        }

        // Module types from 127 upwards get the lower display limits
        if(moduleTypeNumberModel.getData() >= 127){
            // Example: module type 130 takes this branch, so max speed becomes 25 with multiplier
            // 0.059 and max power becomes 250 with 0.588. Module type 126 goes to the else branch
            // and gets 35 with 0.098 and 350 with 0.980.
            vehicleConfigModel.setData(setLowerMaxDisplayValues(vehicleConfigModel.getData()));
        } else {
            vehicleConfigModel.setData(setNormalMaxDisplayValues(vehicleConfigModel.getData()));
        }
    }

    /**
     * Changes the settings objects in place and returns the same config. Speed and power get the
     * same values whether or not the group is the normal mode group. The power multiplier default
     * of 100 is set only inside the normal mode group.
     */
    private VehicleConfig setNormalMaxDisplayValues(VehicleConfig vehicleConfig) {
        for (VehicleSettingsGroup vehicleSettingsGroup: vehicleConfig.getVehicleSettings()) {
            for (VehicleSetting vehicleSetting: vehicleSettingsGroup.getVehicleSettings()) {
                switch (vehicleSetting.getNameRes()) {
                    case "text_max_speed":
                        if (vehicleSettingsGroup.getNameRes().equals("text_mode_settings_normal")) {
                            vehicleSetting.setMaxValue(35L);
                            vehicleSetting.setMultiplier(0.098);
                        } else {
                            vehicleSetting.setMaxValue(35L);
                            vehicleSetting.setMultiplier(0.098);
                        }
                        break;
                    case "text_max_power":
                        if (vehicleSettingsGroup.getNameRes().equals("text_mode_settings_normal")) {
                            vehicleSetting.setMaxValue(350L);
                            vehicleSetting.setMultiplier(0.980);
                        } else {
                            vehicleSetting.setMaxValue(350L);
                            vehicleSetting.setMultiplier(0.980);
                        }
                        break;
                    case "text_power_multiplier":
                        if (vehicleSettingsGroup.getNameRes().equals("text_mode_settings_normal")) {
                            vehicleSetting.setDefaultValue(100L);
                        }
                        break;
                }
            }
        }
        return vehicleConfig;
    }

    /**
     * Walks the same settings as the normal method but writes the lower figures. Both methods
     * write the same fields, so each run leaves the values of the branch it took.
     */
    private VehicleConfig setLowerMaxDisplayValues(VehicleConfig vehicleConfig) {
        for (VehicleSettingsGroup vehicleSettingsGroup: vehicleConfig.getVehicleSettings()) {
            for (VehicleSetting vehicleSetting: vehicleSettingsGroup.getVehicleSettings()) {
                switch (vehicleSetting.getNameRes()) {
                    case "text_max_speed":
                        if (vehicleSettingsGroup.getNameRes().equals("text_mode_settings_normal")) {
                            vehicleSetting.setMaxValue(25L);
                            vehicleSetting.setMultiplier(0.059);
                        } else {
                            vehicleSetting.setMultiplier(0.059);
                            vehicleSetting.setMaxValue(25L);
                        }
                        break;
                    case "text_max_power":
                        if (vehicleSettingsGroup.getNameRes().equals("text_mode_settings_normal")) {
                            vehicleSetting.setMaxValue(250L);
                            vehicleSetting.setMultiplier(0.588);
                        } else {
                            vehicleSetting.setMaxValue(250L);
                            vehicleSetting.setMultiplier(0.588);
                        }
                        break;
                    case "text_power_multiplier":
                        if (vehicleSettingsGroup.getNameRes().equals("text_mode_settings_normal")) {
                            vehicleSetting.setDefaultValue(100L);
                        }
                        break;
                }
            }
        }
        return vehicleConfig;
    }
}
