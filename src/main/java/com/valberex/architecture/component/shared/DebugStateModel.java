package com.valberex.architecture.component.shared;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Whether the app runs in debug mode; the application sets it from the build type.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DebugStateModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
