package com.valberex.architecture.component.notification.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * The device's push notification key, sent with every login; none until the push service gives
 * one.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NotificationKeyModel extends Model<String> {

    @Override
    protected String clone(String data) {
        return data;
    }

    @Override
    protected String getInitialData() {
        return null;
    }
}
