/*
 * Registers as a filter on the vehicle update info model and strips the update data from any info
 * whose STM or BLE version is below 170106.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.shared.model.ModelFilter;
import com.valberex.architecture.component.vehicle.domain.VehicleUpdateInfo;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AmplerVehicleUpdateInfoFilter implements ModelFilter<VehicleUpdateInfo> {
    @Bean
    VehicleUpdateInfoModel vehicleUpdateInfoModel;

    @AfterInject
    void afterInject() {
        vehicleUpdateInfoModel.addModelFilter(this);
    }

    @Override
    public VehicleUpdateInfo filter(VehicleUpdateInfo model) {
        if(model == null){
            return null;
        }

        // Info with no update order, or with either version unknown, passes through unchanged,
        // because there is either nothing to strip or nothing to compare.
        if(model.getUpdateOrder() == null || model.getUpdateOrder().size() == 0){
            return model;
        }

        if(model.getStmVersion() == null || model.getBleVersion() == null) {
            return model;
        }

        // Example: STM 170200 with BLE 170105 still clears the links, the order and all three
        // checksums, because one low version is enough.
        if(model.getStmVersion() < 170106 || model.getBleVersion() < 170106){
            model.setLinks(null);
            model.setUpdateOrder(null);
            model.setBleChecksum(null);
            model.setStmChecksum(null);
            model.setSoftDeviceChecksum(null);
        }

        return model;
    }
}
