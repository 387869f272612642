package com.valberex.architecture.component.shared.model;

import org.androidannotations.annotations.EBean;

/**
 * The key the app sends with its requests to the elevation service.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApiKeyModel extends Model<String> {
    @Override
    protected String clone(String data) {
        return data;
    }

    @Override
    protected String getInitialData() {
        return null;
    }
}
