/*
 * Shared map from a setting's unique identifier to its raw value. The model starts with no map at
 * all, so lookups go through the availability check.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.valberex.architecture.component.shared.model.Model;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;

/**
 * The raw values of the vehicle settings as read from the bike, by the setting's unique
 * identifier.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VehicleSettingsValueModel extends Model<HashMap<String, Long>> {
    @Override
    protected HashMap<String, Long> clone(HashMap<String, Long> data) {
        // A shallow copy is enough because String keys and Long values are immutable.
        return new HashMap<>(data);
    }

    @Override
    protected HashMap<String, Long> getInitialData() {
        return null;
    }

    public boolean isDataForVehicleSettingAvailable(String uniqueIdentifier) {
        return isDataAvailable() && currentData().containsKey(uniqueIdentifier);
    }

    /**
     * Call this only after isDataForVehicleSettingAvailable returns true; an absent key yields
     * null, which cannot unbox to long.
     */
    public long getValueForVehicleSetting(String uniqueIdentifier) {
        return currentData().get(uniqueIdentifier);
    }
}
