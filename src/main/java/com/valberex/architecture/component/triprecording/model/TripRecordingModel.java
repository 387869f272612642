package com.valberex.architecture.component.triprecording.model;

import android.os.SystemClock;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.triprecording.domain.Trip;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;

/**
 * The trip being recorded, or the last one recorded.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TripRecordingModel extends Model<TripRecordingModel.Entity> {

    @Override
    protected Entity clone(Entity data) {
        return new Entity(data);
    }

    @Override
    protected Entity getInitialData() {
        return null;
    }

    /**
     * A trip in recording: the duration runs on the device's clock from the start.
     */
    public static class Entity extends Trip {
        private final transient long startElapsedMillis;

        public Entity() {
            startTime = System.currentTimeMillis();
            startElapsedMillis = SystemClock.elapsedRealtime();
        }

        Entity(Entity other) {
            startElapsedMillis = other.startElapsedMillis;
            startTime = other.startTime;
            distanceInMeters = other.distanceInMeters;
            durationInMillis = other.durationInMillis;
            polyline = other.polyline;
            samples = new ArrayList<>(other.samples);
        }

        public void updateDuration() {
            durationInMillis = SystemClock.elapsedRealtime() - startElapsedMillis;
        }

        /**
         * Adds a position with the vehicle's data; the distance grows by the way from the last one.
         */
        public void addSample(Sample sample) {
            updateDuration();
            if (!samples.isEmpty()) {
                Sample last = samples.get(samples.size() - 1);
                distanceInMeters += Utils.calculateDistance(last.latitude, last.longitude, sample.latitude, sample.longitude);
            }
            sample.time = (int) (durationInMillis / 1000);
            sample.distance = distanceInMeters;
            samples.add(sample);
        }
    }
}
