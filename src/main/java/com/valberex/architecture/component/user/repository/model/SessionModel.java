/*
 * Keeps the current Session as a singleton Model, starting from null so no session exists until
 * one is set.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.google.gson.Gson;

import org.androidannotations.annotations.EBean;

/**
 * The current session; none until a login succeeds in this run.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SessionModel extends Model<Session> {
    private static final Gson GSON = new Gson();

    /**
     * Writing to JSON and parsing back yields a new Session that shares no objects with the one
     * passed, for the fields Gson writes; null stays null.
     */
    @Override
    protected Session clone(Session data) {
        return GSON.fromJson(GSON.toJson(data), Session.class);
    }

    @Override
    protected Session getInitialData() {
        return null;
    }
}
