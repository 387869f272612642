package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.google.gson.Gson;
import com.valberex.architecture.DefaultConfigProvider;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSettingsGroup;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * The description of the user's vehicle. It starts from the built-in DefaultConfigProvider config;
 * the Ampler handlers adjust it to the bike's firmware.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VehicleConfigModel extends Model<VehicleConfig> {
    private static final Gson GSON = new Gson();

    @Override
    protected VehicleConfig clone(VehicleConfig data) {
        return GSON.fromJson(GSON.toJson(data), VehicleConfig.class);
    }

    @Override
    protected VehicleConfig getInitialData() {
        return DefaultConfigProvider.provide();
    }

    /**
     * @return the characteristic for the metric, or null when the vehicle has none
     */
    public Characteristic getCharacteristicByMetric(Metric metric) {
        VehicleConfig config = currentData();
        if (config == null || config.getCharacteristics() == null) {
            return null;
        }
        for (Characteristic characteristic : config.getCharacteristics()) {
            if (characteristic.getMetric() == metric) {
                return characteristic;
            }
        }
        return null;
    }

    public boolean hasCharacteristicWithMetric(Metric metric) {
        return getCharacteristicByMetric(metric) != null;
    }

    /**
     * @return the state of the metric's characteristic with this value, or null
     */
    public State getMetricStateForValue(Metric metric, Double value) {
        Characteristic characteristic = getCharacteristicByMetric(metric);
        if (value == null || characteristic == null || characteristic.getStates() == null) {
            return null;
        }
        for (State state : characteristic.getStates()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        return null;
    }

    /**
     * @return the value of the state after the one with the current value, wrapping round; the
     * first state's value when no state has the current value
     */
    public long getNextValueForCharacteristic(Characteristic characteristic, long currentValue) {
        State[] states = characteristic.getStates();
        if (states == null || states.length == 0) {
            return currentValue;
        }
        for (int i = 0; i < states.length; i++) {
            if (states[i].getValue() == currentValue) {
                return states[(i + 1) % states.length].getValue();
            }
        }
        return states[0].getValue();
    }

    public VehicleSettingsGroup[] getSettings() {
        VehicleConfig config = currentData();
        return config == null ? null : config.getVehicleSettings();
    }

    public boolean hasSettings() {
        return getSettings() != null && getSettings().length > 0;
    }

    /**
     * @return the setting with this unique identifier, or null
     */
    public VehicleSetting getVehicleSettingByUniqueIdentifier(String uniqueIdentifier) {
        if (getSettings() == null) {
            return null;
        }
        for (VehicleSettingsGroup group : getSettings()) {
            for (VehicleSetting setting : group.getVehicleSettings()) {
                if (setting.getUniqueIdentifier().equals(uniqueIdentifier)) {
                    return setting;
                }
            }
        }
        return null;
    }
}
