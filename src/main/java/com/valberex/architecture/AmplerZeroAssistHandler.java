/*
 * Sets which assist levels the vehicle config offers, based on the STM firmware version. Once both
 * models hold data, versions from 170106 upwards get levels 0, 1 and 2 and older versions get only
 * 1 and 2, and the updated config is passed back to its model. Only changes to the firmware
 * version model trigger this.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AmplerZeroAssistHandler implements ObservableListener {
    @Bean
    STMFirmwareVersionNumberModel stmFirmwareVersionNumberModel;
    @Bean
    VehicleConfigModel vehicleConfigModel;

    @AfterInject
    void afterInject() {
        stmFirmwareVersionNumberModel.addListener(this);
    }

    @Override
    public void onDataChanged() {
        // If either value is missing, nothing changes and the current assist states stay as they
        // are.
        if (!stmFirmwareVersionNumberModel.isDataAvailable() || !vehicleConfigModel.isDataAvailable()) {
            return;
        }

        // Example: firmware 170106 adds the zero level, and 170105 removes it.
        if (stmFirmwareVersionNumberModel.getData() >= 170106) {
            vehicleConfigModel.setData(addZeroAssistLevel(vehicleConfigModel.getData()));
        } else {
            vehicleConfigModel.setData(removeZeroAssistLevel(vehicleConfigModel.getData()));
        }
    }

    /**
     * Gives each characteristic whose metric is assist_level a new states array that replaces
     * whatever it had, and leaves the others untouched. The same array is set back on the config,
     * and the same config is returned.
     */
    private VehicleConfig removeZeroAssistLevel(VehicleConfig vehicleConfig) {
        Characteristic[] characteristics = vehicleConfig.getCharacteristics();
        for(Characteristic characteristic : characteristics){
            if(characteristic.getMetric() == Metric.assist_level){
                characteristic.setStates(new State[]{
                        new State(1L, "text_1", "ic_assist_1"),
                        new State(2L, "text_2", "ic_assist_2")});
            }
        }
        vehicleConfig.setCharacteristics(characteristics);
        return vehicleConfig;
    }

    /**
     * Uses the same walk as removeZeroAssistLevel but puts a state for value 0 first, so it leads
     * the list.
     */
    private VehicleConfig addZeroAssistLevel(VehicleConfig vehicleConfig) {
        Characteristic[] characteristics = vehicleConfig.getCharacteristics();
        for(Characteristic characteristic : characteristics){
            if(characteristic.getMetric() == Metric.assist_level){
                characteristic.setStates(new State[]{
                        new State(0L, "text_0", "ic_assist_0"),
                        new State(1L, "text_1", "ic_assist_1"),
                        new State(2L, "text_2", "ic_assist_2")});
            }
        }
        vehicleConfig.setCharacteristics(characteristics);
        return vehicleConfig;
    }
}
