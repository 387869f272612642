package com.valberex.architecture.component.bluetooth.bluetooth.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * True while the bike is connected and its security service has been discovered.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothConnectionStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
