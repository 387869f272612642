package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.valberex.architecture.component.shared.model.Model;

import java.util.HashSet;

import org.androidannotations.annotations.EBean;

/**
 * The unique identifiers of the characteristics and settings the app may write.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WritableBluetoothCharacteristicModel extends Model<HashSet<String>> {
    @Override
    protected HashSet<String> clone(HashSet<String> data) {
        return new HashSet<>(data);
    }

    @Override
    protected HashSet<String> getInitialData() {
        return new HashSet<>();
    }
}
