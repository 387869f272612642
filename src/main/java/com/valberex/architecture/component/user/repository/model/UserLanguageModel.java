/*
 * Stores the chosen language as a persistent string model, saved under a fixed storage key and
 * null until a value is set.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.model.PersistentModel;

import org.androidannotations.annotations.EBean;

/**
 * The language the user chose, kept across app starts; none until chosen.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserLanguageModel extends PersistentModel<String> {
    /**
     * Returned by getStorageKey as the name the value is stored under; a different key would not
     * find a language saved under this one.
     */
    private static final String STORAGE_KEY = "com.valberex.user.repository.model.UserLanguageModel.STORAGE_KEY";

    /**
     * The stored text is the value itself in both directions, and clone hands back the same
     * String, which cannot change anyway.
     */
    @Override
    protected String parseFromString(String data) {
        return data;
    }

    @Override
    protected String parseToString(String data) {
        return data;
    }

    @Override
    protected String clone(String data) {
        return data;
    }

    @Override
    protected String getInitialData() {
        return null;
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}
