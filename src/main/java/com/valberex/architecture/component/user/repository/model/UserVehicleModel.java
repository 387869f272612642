/*
 * Holds the user's vehicle as a singleton SmartModel, null at first, copying values through a Gson
 * round trip.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.google.gson.Gson;

import org.androidannotations.annotations.EBean;

/**
 * The logged-in user's vehicle, as the backend last sent it.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserVehicleModel extends SmartModel<UserVehicle> {
    private static final Gson GSON = new Gson();

    @Override
    protected UserVehicle clone(UserVehicle data) {
        return GSON.fromJson(GSON.toJson(data), UserVehicle.class);
    }

    @Override
    protected UserVehicle getInitialData() {
        return null;
    }

    /**
     * This model binds no inputs and recomputes nothing, so its value comes from whoever sets it.
     */
    @Override
    public void onDataChanged() {

    }

    @Override
    protected void createBindings() {

    }
}
