package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * The Bluetooth module's bootloader version read from the bike's register FCFC.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NRFBlFirmwareVersionNumberModel extends Model<Integer> {
    @Override
    protected Integer clone(Integer data) {
        return data;
    }

    @Override
    protected Integer getInitialData() {
        return null;
    }
}
