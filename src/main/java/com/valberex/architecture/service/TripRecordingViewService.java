/*
 * Turns location updates into trip samples while recording is on. afterInject puts a fresh trip
 * entity into the recording model, then bindModels attaches two listeners. One runs on location
 * changes and appends a sample with the position, the altitude and the current vehicle metrics.
 * The other runs when speed, cadence, torque or charge changes and only refreshes the duration.
 * Both read the entity from the model, change it in place and set it back into the model.
 */
package com.valberex.architecture.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.shared.BaseService;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.triprecording.domain.Trip;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

/**
 * Records a trip from its start while the recording state is on: each position of the device
 * adds its way to the distance, with the vehicle's speed, cadence, torque and charge at that
 * moment; the vehicle's data also keeps the duration running.
 */
@SuppressLint("Registered")
@EService
public class TripRecordingViewService extends BaseService {

    @Bean
    TripRecordingStateModel tripRecordingStateModel;
    @Bean
    LocationModel locationModel;
    @Bean
    TripRecordingModel tripRecordingModel;
    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;

    private final ObservableListener locationBinder = () -> {
        // Adds no sample unless recording is on and both a location and a trip entity are
        // available.
        if (!tripRecordingStateModel.getData() || !locationModel.isDataAvailable() || !tripRecordingModel.isDataAvailable()) {
            return;
        }
        Location location = locationModel.getData();
        Trip.Sample sample = new Trip.Sample();
        sample.latitude = location.getLatitude();
        sample.longitude = location.getLongitude();
        sample.height = location.getAltitude();
        // Speed and torque stay as nullable decimals, while cadence and charge are rounded to
        // whole numbers, so a cadence of 71.6 becomes 72; any metric without a value stays null.
        sample.speed = value(Metric.speed);
        sample.torque = value(Metric.torque);
        sample.cadence = value(Metric.cadence) == null ? null : (int) Math.round(value(Metric.cadence));
        sample.soc = value(Metric.state_of_charge) == null ? null : (int) Math.round(value(Metric.state_of_charge));
        TripRecordingModel.Entity trip = tripRecordingModel.getData();
        trip.addSample(sample);
        // Setting the same entity back hands the changed trip to the model.
        tripRecordingModel.setData(trip);
    };

    private final ObservableListener vehicleDataBinder = () -> {
        // Only the duration changes here; without a new position, vehicle data adds no sample.
        if (tripRecordingStateModel.getData() && tripRecordingModel.isDataAvailable()) {
            TripRecordingModel.Entity trip = tripRecordingModel.getData();
            trip.updateDuration();
            tripRecordingModel.setData(trip);
        }
    };

    @Override
    protected void afterInject() {
        // A new recording starts with the service.
        tripRecordingModel.setData(new TripRecordingModel.Entity());
        // The new entity replaces whatever trip the model held, and it is in place before the base
        // class carries on with its setup.
        super.afterInject();
    }

    private Double value(Metric metric) {
        // Callers treat a null result as a missing reading of that metric.
        return vehicleDataModelHandler.get(metric).getData();
    }

    @Override
    protected void bindModels() {
        bind(locationModel, locationBinder);
        // A single listener covers all four metric models, so a change in any one of them
        // refreshes the duration.
        bind(new Observable[]{vehicleDataModelHandler.get(Metric.speed), vehicleDataModelHandler.get(Metric.cadence),
                vehicleDataModelHandler.get(Metric.torque), vehicleDataModelHandler.get(Metric.state_of_charge)}, vehicleDataBinder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets clients start this service but not bind to it.
        return null;
    }
}
