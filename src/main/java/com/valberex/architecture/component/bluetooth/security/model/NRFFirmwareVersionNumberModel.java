package com.valberex.architecture.component.bluetooth.security.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * The Bluetooth module's firmware version, from the device information firmware revision.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NRFFirmwareVersionNumberModel extends Model<Integer> {
    @Override
    protected Integer clone(Integer data) {
        return data;
    }

    @Override
    protected Integer getInitialData() {
        return null;
    }
}
