/*
 * Chains three loads through model listeners. Coming online fetches the API context; a session
 * change fetches that session's user; a user change fetches the user's vehicle or clears it. Each
 * reply is stored in its model, which notifies the next binder, so setting a session fills the
 * user and then the vehicle. Failed user and vehicle requests are dropped without retry.
 */
package com.valberex.architecture.component.user.repository;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.domain.BaseDomain;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Loads what the app knows of the backend and the user: the API context from the root URL
 * (api_root_url) while online, the session's user once a session is set, and that user's vehicle
 * whenever the user changes during a session.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValberexUserRepositoryComponent extends BaseComponent {

    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    NetworkStateModel networkStateModel;
    @Bean
    SessionModel sessionModel;
    @Bean
    UserModel userModel;
    @Bean
    UserVehicleModel userVehicleModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    /**
     * Set when a context request is sent and reset only on failure. After a success, the available
     * context is what blocks further requests.
     */
    private boolean apiContextRequested;

    private final ObservableListener apiContextBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // One request at a time; a failed one is tried again when the device comes online.
            if (networkStateModel.getData() && !userApiContextModel.isDataAvailable() && !apiContextRequested) {
                apiContextRequested = true;
                volleyHandler.getRequestQueue().add(new GetRequest<>(
                        context.getString(R.string.api_root_url),
                        BaseDomain.class,
                        headerHelper.getHeaders(),
                        apiContext -> userApiContextModel.setData(apiContext),
                        (error, requestError) -> apiContextRequested = false));
            }
        }
    };

    private final ObservableListener userBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // With no session or no user link, nothing is fetched, and any user already in
            // UserModel is left in place.
            if (sessionModel.isDataAvailable() && sessionModel.getData().getLink("user") != null) {
                volleyHandler.getRequestQueue().add(new GetRequest<>(
                        sessionModel.getData().getLink("user"),
                        User.class,
                        headerHelper.getHeaders(),
                        user -> userModel.setData(user),
                        (error, requestError) -> { }));
            }
        }
    };

    private final ObservableListener userVehicleBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Both checks are needed: after logout the session is cleared first, so the null user
            // that follows never reaches the vehicle code.
            if (!sessionModel.isDataAvailable() || !userModel.isDataAvailable()) {
                return;
            }
            String vehicleLink = userModel.getData().getLink("vehicle");
            if (vehicleLink == null) {
                // A user without a vehicle link clears any vehicle left from a previous user.
                userVehicleModel.clear();
            } else {
                volleyHandler.getRequestQueue().add(new GetRequest<>(
                        vehicleLink,
                        UserVehicle.class,
                        headerHelper.getHeaders(),
                        userVehicle -> userVehicleModel.setData(userVehicle),
                        (error, requestError) -> { }));
            }
        }
    };

    @Override
    protected void bindModels() {
        // Each binder watches one model and writes the next one: network to API context, and
        // session to user to vehicle.
        bind(networkStateModel, apiContextBinder);
        bind(sessionModel, userBinder);
        bind(userModel, userVehicleBinder);
    }
}
