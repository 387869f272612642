package com.valberex.architecture.component.network.model;

import com.valberex.architecture.component.shared.domain.BaseDomain;
import com.valberex.architecture.component.shared.model.Model;
import com.google.gson.Gson;

import org.androidannotations.annotations.EBean;

/**
 * The backend's API context document: the links to its entry points, by relation name.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserApiContextModel extends Model<BaseDomain> {
    private static final Gson GSON = new Gson();

    @Override
    protected BaseDomain clone(BaseDomain data) {
        return GSON.fromJson(GSON.toJson(data), BaseDomain.class);
    }

    @Override
    protected BaseDomain getInitialData() {
        return null;
    }
}
