package com.valberex.architecture.component.bluetooth.security.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * The motor controller's firmware version (a YYMMDD number) read from the bike's register FCFC.
 */
@EBean(scope = EBean.Scope.Singleton)
public class STMFirmwareVersionNumberModel extends Model<Integer> {
    @Override
    protected Integer clone(Integer data) {
        return data;
    }

    @Override
    protected Integer getInitialData() {
        return null;
    }
}
