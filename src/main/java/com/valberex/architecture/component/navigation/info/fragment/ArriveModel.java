/*
 * Application-wide Boolean model for the arrival flag. It starts as false and has no bindings or
 * change handling of its own. Cloning returns the same value because Boolean is immutable.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import com.valberex.architecture.component.shared.model.SmartModel;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ArriveModel extends SmartModel<Boolean> {

    @Override
    protected Boolean getInitialData() {
        return false;
    }

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    protected void createBindings() {

    }
}
