/*
 * Stores the user's UnitSet as JSON through the inherited GSON instance, as one shared bean under
 * a fixed storage key, and uses a fresh UnitSet as initial data.
 */
package com.valberex.architecture.component.settings.model;

import com.valberex.architecture.component.shared.model.PersistentModel;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UserUnitsModel extends PersistentModel<UnitSet> {
    private static final String STPRAGE_KEY = "com.valberex.usersettings.model.UserUnitsModel.STPRAGE_KEY";


    @Override
    protected UnitSet parseFromString(String data) {
        // Any parse failure returns a default UnitSet instead of throwing, so corrupt stored text
        // cannot stop the model from loading.
        try {
            return GSON.fromJson(data, UnitSet.class);
        } catch (Exception ex) {
            return new UnitSet();
        }
    }

    @Override
    protected String parseToString(UnitSet data) {
        return GSON.toJson(data);
    }

    @Override
    protected UnitSet clone(UnitSet currentData) {
        // A JSON round trip makes a deep copy that shares no mutable objects with currentData.
        return GSON.fromJson(GSON.toJson(currentData), UnitSet.class);
    }

    @Override
    protected UnitSet getInitialData() {
        return new UnitSet();
    }

    @Override
    protected String getStorageKey() {
        return STPRAGE_KEY;
    }
}
