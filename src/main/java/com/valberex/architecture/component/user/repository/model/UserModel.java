/*
 * Persists the logged-in User as JSON under a fixed storage key, starts as null, and gives the
 * user's self link.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.domain.Link;
import com.valberex.architecture.component.shared.model.PersistentModel;
import com.valberex.architecture.component.user.repository.domain.User;

import org.androidannotations.annotations.EBean;

/**
 * The logged-in user, kept across app starts so that a returning user logs in again by itself.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserModel extends PersistentModel<User> {
    private static final String STORAGE_KEY = "com.valberex.user.repository.model.UserModel.STORAGE_KEY";

    /**
     * Null when no user is held; otherwise whatever the user's link lookup gives for the self
     * relation.
     */
    public String getSelfUrl() {
        User user = currentData();
        return user == null ? null : user.getLink(Link.REL_SELF);
    }

    /**
     * GSON is not declared in this class, so parsing, writing and cloning use the instance reached
     * through the superclass.
     */
    @Override
    protected User parseFromString(String data) {
        return GSON.fromJson(data, User.class);
    }

    @Override
    protected String parseToString(User data) {
        return GSON.toJson(data);
    }

    /**
     * The JSON round trip returns a separate User, so changing the copy leaves the held one as it
     * was.
     */
    @Override
    protected User clone(User data) {
        return GSON.fromJson(GSON.toJson(data), User.class);
    }

    @Override
    protected User getInitialData() {
        return null;
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}
