/*
 * Persistent boolean for the night look, stored as text under its own key; it is false until first
 * set.
 */
package com.valberex.architecture.component.displaysettings.model;

import com.valberex.architecture.component.shared.model.PersistentModel;

import org.androidannotations.annotations.EBean;

/**
 * Whether the dark (night) look is on. Kept across restarts; off until chosen.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NightStateModel extends PersistentModel<Boolean> {
    private static final String STORAGE_KEY = "com.valberex.displaysettings.model.NightStateModel.STORAGE_KEY";

    @Override
    protected Boolean parseFromString(String data) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
        // text reads as off.
        return Boolean.parseBoolean(data);
    }

    @Override
    protected String parseToString(Boolean data) {
        return String.valueOf(data);
    }

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}
