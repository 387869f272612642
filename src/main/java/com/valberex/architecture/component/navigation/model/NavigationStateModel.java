/*
 * Holds whether a navigation runs, starting at false; clone hands back the same Boolean, as
 * Boolean objects cannot change.
 */
package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Whether a navigation to a destination is running.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NavigationStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
