/*
 * Singleton Boolean flag for camera following that starts true. MapFragment sets it to false on a
 * map touch and to true on the follow button.
 */
package com.valberex.architecture.component.map.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Whether the map's camera follows the device's position.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FollowLocationModel extends Model<Boolean> {
    @Override
    protected Boolean clone(Boolean data) {
        // Boolean is immutable, so returning the same object is a valid copy.
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return true;
    }
}
