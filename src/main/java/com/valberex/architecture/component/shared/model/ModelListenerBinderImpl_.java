/*
 * Creates a new binder on each request, with no shared instance.
 */
package com.valberex.architecture.component.shared.model;

import android.content.Context;

public final class ModelListenerBinderImpl_ extends ModelListenerBinderImpl {
    private Context context_;

    private ModelListenerBinderImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static ModelListenerBinderImpl_ getInstance_(Context context) {
        return new ModelListenerBinderImpl_(context);
    }

    private void init_() {
    }

    /**
     * Swaps in another context; the binder's recorded pairs are kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
