/*
 * Watches the recording-state model and, when it goes from recording to not recording, posts the
 * recorded trip with an encoded route to the link the user model gives for trips. The recording
 * field remembers the last state seen, so only a true-to-false change saves; repeated false
 * notifications do nothing. Without a trips link or trip data the save is skipped without notice,
 * and the request's result is only logged.
 */
package com.valberex.architecture.component.triprecording;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.component.triprecording.domain.Trip;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.user.repository.model.UserModel;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves recorded trips; the application holds the one instance. When a recording stops, the trip
 * is sent to the user's trips on the backend.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TripSavingHelper {
    @Bean
    TripRecordingStateModel tripRecordingStateModel;
    @Bean
    TripRecordingModel tripRecordingModel;
    @Bean
    UserModel userModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    /**
     * Starts false, so a save needs a true state to be seen first.
     */
    private boolean recording;

    @AfterInject
    void afterInject() {
        tripRecordingStateModel.addListener(() -> {
            boolean wasRecording = recording;
            recording = tripRecordingStateModel.getData();
            if (wasRecording && !recording) {
                save();
            }
        });
    }

    private void save() {
        String tripsLink = userModel.isDataAvailable() ? userModel.getData().getLink("trips") : null;
        if (tripsLink == null || !tripRecordingModel.isDataAvailable()) {
            return;
        }
        // getData returns a copy with its own sample list, so the polyline set below goes only
        // into the trip that is sent, not into the model.
        Trip trip = tripRecordingModel.getData();
        List<LatLng> points = new ArrayList<>();
        for (Trip.Sample sample : trip.getSamples()) {
            points.add(new LatLng(sample.latitude, sample.longitude));
        }
        trip.setPolyline(PolyUtil.encode(points));
        // The response is parsed as a Trip and only its self link is logged.
        volleyHandler.getRequestQueue().add(new PostRequest<>(tripsLink, trip, Trip.class, headerHelper.getHeaders(),
                saved -> Utils.logd("Trip saved: " + saved.getLink("self")),
                (error, requestError) -> Utils.loge("Trip not saved: " + requestError.getMessage())));
    }
}
