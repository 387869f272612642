/*
 * A singleton observable holding the firmware update state, starting at NOT_IN_PROGRESS. clone
 * returns its argument because enum constants are shared, unchanging values.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect;

import com.valberex.architecture.component.shared.model.SmartModel;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UpdateInProgressModel extends SmartModel<UpdateInProgressModel.UpdateState> {
    @Override
    public void onDataChanged() {
    }

    @Override
    protected UpdateState getInitialData() {
        return UpdateState.NOT_IN_PROGRESS;
    }

    @Override
    protected UpdateState clone(UpdateState data) {
        return data;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
    }

    @Override
    protected void createBindings() {

    }

    /**
     * The handler blocks binding and retries on UPDATE_IN_PROGRESS; on UPDATE_PREPARING it retries
     * past the cap.
     */
    public enum UpdateState {
        NOT_IN_PROGRESS,
        UPDATE_PREPARING,
        UPDATE_IN_PROGRESS
    }
}
