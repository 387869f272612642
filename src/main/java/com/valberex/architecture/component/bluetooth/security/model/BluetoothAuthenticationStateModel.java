package com.valberex.architecture.component.bluetooth.security.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * True once the connected bike passed the security handshake and its versions were read.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothAuthenticationStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
