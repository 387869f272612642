/*
 * Stores the chip-id-to-address map as JSON through PersistentModel. These hooks parse, serialize,
 * copy and seed that map under a fixed storage key.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import com.google.gson.reflect.TypeToken;
import com.valberex.architecture.component.shared.model.PersistentModel;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;

/**
 * The Bluetooth address last seen for each chip id (lowercase hex). Kept across starts, so the
 * bike can be connected without a new scan.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothAddressMapModel extends PersistentModel<HashMap<String, String>> {
    private static final String STORAGE_KEY = "com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothAddressMapModel";

    @Override
    protected HashMap<String, String> parseFromString(String data) {
        HashMap<String, String> map = GSON.fromJson(data, new TypeToken<HashMap<String, String>>() {
        }.getType());
        // Gson yields null for the JSON text null. In that case this falls back to an empty map,
        // so callers never get null.
        return map == null ? new HashMap<>() : map;
    }

    @Override
    protected String parseToString(HashMap<String, String> data) {
        return GSON.toJson(data);
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }

    @Override
    protected HashMap<String, String> clone(HashMap<String, String> data) {
        // The copy is shallow: the map is new but holds the same key and value strings. That
        // suffices because strings are immutable, so edits to the copy never reach the original.
        return new HashMap<>(data);
    }

    @Override
    protected HashMap<String, String> getInitialData() {
        return new HashMap<>();
    }
}
