/*
 * Singleton Boolean model of the LE scan state that starts false; clone returns the same object,
 * since a Boolean is immutable.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * True while a Bluetooth LE scan runs.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothScanStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
