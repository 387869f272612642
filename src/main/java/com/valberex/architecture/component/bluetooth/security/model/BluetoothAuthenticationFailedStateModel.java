/*
 * A shared Boolean flag starting false. Boolean is immutable, so clone returns the value itself
 * instead of a copy.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * True when the bike rejected the security hash twice.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothAuthenticationFailedStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
