/*
 * Keeps a model's data across restarts in one private preferences file shared by all subclasses,
 * so each subclass needs its own storage key.
 */
package com.valberex.architecture.component.shared.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * A model whose data is kept as a string in SharedPreferences under getStorageKey(). The stored
 * data is loaded at injection, and every setData writes it back.
 */
@EBean
public abstract class PersistentModel<T> extends Model<T> {
    private static final String PREFERENCES_NAME = "com.valberex.architecture.PersistentModel";
    protected static final Gson GSON = new Gson();

    @RootContext
    protected Context context;

    protected abstract T parseFromString(String data);

    protected abstract String parseToString(T data);

    protected abstract String getStorageKey();

    @AfterInject
    protected void afterInject() {
        // Loaded through super.setData, so filters run and listeners are told, but the value is
        // not written back.
        String stored = getPreferences().getString(getStorageKey(), null);
        if (stored != null) {
            super.setData(parseFromString(stored));
        }
    }

    @Override
    public void setData(T data) {
        super.setData(data);
        // The filtered value is stored, not the argument; a null value removes the key, as
        // putString with null does, and apply writes in the background.
        T stored = currentData();
        getPreferences().edit().putString(getStorageKey(), stored == null ? null : parseToString(stored)).apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
