/*
 * Replaces the vehicle's reported range with an estimate built from the assist level, the state of
 * charge, three per-level vehicle settings and the configured maximum range. It registers as a
 * filter on the range model. Through a listener-count callback on that model, it subscribes to its
 * four inputs only while the range has listeners. Input changes reach onDataChanged, which writes
 * a value into the range model. filter computes the estimate, or returns the incoming value
 * unchanged when any input is missing.
 */
package com.valberex.architecture;

import android.util.Log;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.model.ModelFilter;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.observable.ObservableListenerCountListener;

import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AmplerDistanceToEmptyModifier implements ObservableListener, ModelFilter<Double> {

    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;

    @Bean
    VehicleSettingsValueModel vehicleSettingsValueModel;

    @Bean
    VehicleConfigModel vehicleConfigModel;

    @AfterInject
    void afterInject() {
        Log.i("HelloWorld", "AmplerDistanceToEmptyModifier");

        // Only listen to the inputs while someone is listening to the range
        ObservableListenerCountListener observableListenerCountListener = new ObservableListenerCountListener() {

            @Override
            public void onListenerCountChanged(int previousListenerCount, int newListenerCount) {
                // A count of zero drops all four subscriptions. Any other count adds them,
                // including a change from 1 to 2, so addListener can be called more than once for
                // the same input.
                if (newListenerCount == 0) {
                    vehicleConfigModel.removeListener(AmplerDistanceToEmptyModifier.this);
                    vehicleSettingsValueModel.removeListener(AmplerDistanceToEmptyModifier.this);
                    vehicleDataModelHandler.get(Metric.state_of_charge).removeListener(AmplerDistanceToEmptyModifier.this);
                    vehicleDataModelHandler.get(Metric.assist_level).removeListener(AmplerDistanceToEmptyModifier.this);
                } else {
                    vehicleConfigModel.addListener(AmplerDistanceToEmptyModifier.this);
                    vehicleSettingsValueModel.addListener(AmplerDistanceToEmptyModifier.this);
                    vehicleDataModelHandler.get(Metric.state_of_charge).addListener(AmplerDistanceToEmptyModifier.this);
                    vehicleDataModelHandler.get(Metric.assist_level).addListener(AmplerDistanceToEmptyModifier.this);
                }
            }
        };

        // Nothing here removes the count listener or the filter, so both stay registered for the
        // life of this object.
        vehicleDataModelHandler.get(Metric.range).addListenerCountListener(observableListenerCountListener);
        vehicleDataModelHandler.get(Metric.range).addModelFilter(this);
    }

    @Override
    public void onDataChanged() {
        // The random number only triggers an update; whenever the inputs are available, filter
        // uses the incoming value for nothing but its null check.
        if (canCalculateDistanceToEmpty()) {
            vehicleDataModelHandler.get(Metric.range).setData(new Random().nextDouble());
        }

    }

    /**
     * filter and onDataChanged share this check, so neither reads an input that holds no data.
     */
    private boolean canCalculateDistanceToEmpty() {
        return vehicleConfigModel.isDataAvailable()
                && vehicleSettingsValueModel.isDataAvailable()
                && vehicleDataModelHandler.get(Metric.state_of_charge).isDataAvailable()
                && vehicleDataModelHandler.get(Metric.assist_level).isDataAvailable();
    }

    @Override
    public Double filter(Double distanceToEmpty) {
        // A null range passes through as null before any input is read.
        if (distanceToEmpty == null) {
            return null;
        }

        if (!canCalculateDistanceToEmpty()) {
            return distanceToEmpty;
        }

        // The assist level is truncated to an int, so 1.9 counts as level 1, and level 0 returns a
        // range of 0.
        int assistLevelInteger = vehicleDataModelHandler.get(Metric.assist_level).getData().intValue();

        if (assistLevelInteger == 0) {
            return 0d;
        }

        long maxSpeed, maxPower, powerMultiplier;

        // Level 1 reads one set of three settings; every other nonzero level, negatives included,
        // reads the second set.
        if (assistLevelInteger == 1) {
            maxSpeed = getNormalizedValueForVehicleSetting(vehicleConfigModel.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12300xFF"));
            maxPower = getNormalizedValueForVehicleSetting(vehicleConfigModel.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12310xFF"));
            powerMultiplier = getNormalizedValueForVehicleSetting(vehicleConfigModel.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12320xFF"));
        } else {
            maxSpeed = getNormalizedValueForVehicleSetting(vehicleConfigModel.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12330xFF"));
            maxPower = getNormalizedValueForVehicleSetting(vehicleConfigModel.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12340xFF"));
            powerMultiplier = getNormalizedValueForVehicleSetting(vehicleConfigModel.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12350xFF"));
        }

        // State of charge is taken as a percentage; the result is divided by 100 below.
        double stateOfCharge = vehicleDataModelHandler.get(Metric.state_of_charge).getData().doubleValue();
        double maxRange = vehicleConfigModel.getData().getRange();

        // Example: maxRange 100, maxSpeed 25, maxPower 250, powerMultiplier 100 gives 100, and
        // state of charge 50 then returns 50; maxSpeed 50 instead gives about 70.7. A zero setting
        // makes its ratio infinite.
        double estimatedRange = maxRange * Math.pow((25.0 / maxSpeed), 0.5) * Math.pow((250.0 / maxPower), 0.5) * Math.pow((100.0 / powerMultiplier), 0.4);

        // Capped at 100000 before scaling by the state of charge
        return (estimatedRange > 100000.0 ? 100000.0 : estimatedRange) * stateOfCharge / 100.0;
    }

    /**
     * Computes raw value times multiplier minus offset, rounds it, then adds the setting's
     * minimum. Example: raw 5, multiplier 10, offset 0 and minimum 0 give 50; the same with
     * minimum 5 gives 55.
     */
    private long getNormalizedValueForVehicleSetting(VehicleSetting vehicleSetting) {
        long minValue = vehicleSetting.getMinValue();
        double normalizedValue = vehicleSettingsValueModel.getValueForVehicleSetting(vehicleSetting.getUniqueIdentifier()) * vehicleSetting.getMultiplier() - vehicleSetting.getValueOffset();
        return minValue + Math.round(normalizedValue);
    }
}
