/*
 * Keeps the diagnostics list in the shared vehicle configuration in step with the firmware number.
 * From injection on it listens only to the firmware number model. On each change, once both models
 * hold data, it writes the configuration back either with a fixed list of twenty diagnostics
 * entries or with no list. The configuration object is changed in place and then set again on its
 * model. A configuration that arrives after the firmware number is not handled until the firmware
 * number changes again.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.bluetooth.dataparser.domain.Diagnostics;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AmplerDiagnosticsRemover implements ObservableListener {

    @Bean
    STMFirmwareVersionNumberModel stmFirmwareVersionNumberModel;

    @Bean
    VehicleConfigModel vehicleConfigModel;

    @AfterInject
    void afterInject() {
        stmFirmwareVersionNumberModel.addListener(this);
    }

    /**
     * Checks the firmware version against a threshold.
     * If below - remove the Diagnostics from the VehicleConfigModel
     * If above - add the Diagnostics back to the VehicleConfigModel
     */
    @Override
    public void onDataChanged() {
        // Returns without touching the configuration unless both models hold data, so a missing
        // firmware number never clears the list.
        if (!stmFirmwareVersionNumberModel.isDataAvailable() || !vehicleConfigModel.isDataAvailable()) {
            return;
        }

        // Example: 180412 or 180500 restores the list and 180411 clears it; the boundary value
        // itself keeps the list.
        if (stmFirmwareVersionNumberModel.getData() >= 180412) {
            vehicleConfigModel.setData(addDiagnostics(vehicleConfigModel.getData()));
        } else {
            vehicleConfigModel.setData(removeDiagnostics(vehicleConfigModel.getData()));
        }
    }

    /**
     * Sets the list to null rather than to an empty list.
     */
    private VehicleConfig removeDiagnostics(VehicleConfig vehicleConfig) {
        vehicleConfig.setDiagnostics(null);
        return vehicleConfig;
    }

    /**
     * Builds a fresh list on every call and replaces whatever the configuration held, so repeated
     * calls never add duplicates. Each entry pairs a number with two text keys; the numbers run 0
     * to 15 and then 28 to 31, with none in between.
     */
    private VehicleConfig addDiagnostics(VehicleConfig vehicleConfig) {
        List<Diagnostics> diagnosticsList = new ArrayList<>();
        diagnosticsList.add(new Diagnostics(0, "text_instantaneous_controller_under_voltage", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(1, "text_controller_post_dynamic_failure", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(2, "text_controller_internal_error", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(3, "text_instantaneous_contr_over_temp", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(4, "text_torque_sensor_voltage_outside_range", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(5, "text_motor_over_temp", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(6, "text_instantaneous_motor_over_current", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(7, "text_communications_timeout", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(8, "text_controller_failure", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(9, "text_battery_under_voltage", "text_please_charge_battery"));
        diagnosticsList.add(new Diagnostics(10, "text_motor_hall_sensor_fault_or_motor_cable_disconnected", "text_check_motor_cable"));
        diagnosticsList.add(new Diagnostics(11, "text_contr_over_temp", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(12, "text_current_sensor_over_current", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(13, "text_current_sensor_failure", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(14, "text_motor_over_current", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(15, "text_battery_over_voltage", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(28, "text_lights_overload", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(29, "text_voltage_scaling_error", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(30, "text_current_scaling_error", "text_contact_support"));
        diagnosticsList.add(new Diagnostics(31, "text_parameter_crc", "text_contact_support"));
        vehicleConfig.setDiagnostics(diagnosticsList);
        return vehicleConfig;
    }
}
