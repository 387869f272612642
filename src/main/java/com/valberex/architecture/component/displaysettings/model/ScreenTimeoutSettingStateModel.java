/*
 * Persists the keep-screen-on mode by storing the constant's name as text under its own key and
 * reading it back with valueOf. The default is while navigating or recording.
 */
package com.valberex.architecture.component.displaysettings.model;

import com.valberex.architecture.component.shared.model.PersistentModel;

import org.androidannotations.annotations.EBean;

/**
 * When the main screen stays on: never (the system timeout applies), while navigating or
 * recording a trip, or always. Kept across restarts.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ScreenTimeoutSettingStateModel extends PersistentModel<ScreenTimeoutSettingStateModel.KeepScreenOn> {
    private static final String STORAGE_KEY = "com.valberex.displaysettings.model.ScreenTimeoutSettingStateModel.STORAGE_KEY";

    /**
     * Values are stored by name, so renaming a constant makes old stored values fall back to the
     * default, while reordering the constants is harmless.
     */
    public enum KeepScreenOn {
        NEVER,
        WHILE_NAVIGATING_OR_RECORDING,
        ALWAYS
    }

    @Override
    protected KeepScreenOn parseFromString(String data) {
        try {
            return KeepScreenOn.valueOf(data);
        } catch (IllegalArgumentException ex) {
            // A stored name that matches no constant yields the default instead of an exception.
            return getInitialData();
        }
    }

    @Override
    protected String parseToString(KeepScreenOn data) {
        return data.name();
    }

    @Override
    protected KeepScreenOn clone(KeepScreenOn data) {
        return data;
    }

    @Override
    protected KeepScreenOn getInitialData() {
        return KeepScreenOn.WHILE_NAVIGATING_OR_RECORDING;
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}
