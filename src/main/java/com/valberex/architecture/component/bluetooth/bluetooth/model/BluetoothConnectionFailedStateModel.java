package com.valberex.architecture.component.bluetooth.bluetooth.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * True once a connection attempt has failed (timeout, lost link or failed authentication) until the next attempt starts.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothConnectionFailedStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
