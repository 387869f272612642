/*
 * A shared model of the connected device's address and name, null until a device is set.
 */
package com.valberex.architecture.component.bluetooth.security.model;

import com.valberex.architecture.component.bluetooth.security.domain.BluetoothInfo;
import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Address and name of the connected bike.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ConnectedDeviceBluetoothInfoModel extends Model<BluetoothInfo> {
    @Override
    protected BluetoothInfo clone(BluetoothInfo data) {
        // Copies field by field into a new BluetoothInfo, so a holder changing its copy through
        // the setters does not alter the stored one.
        BluetoothInfo copy = new BluetoothInfo();
        copy.setAddress(data.getAddress());
        copy.setName(data.getName());
        return copy;
    }

    @Override
    protected BluetoothInfo getInitialData() {
        return null;
    }
}
