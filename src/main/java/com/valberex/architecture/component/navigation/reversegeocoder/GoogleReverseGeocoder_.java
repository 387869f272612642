/*
 * Gives a new GoogleReverseGeocoder on each getInstance_ call, wiring in the caller's context and
 * VolleyHandler_.getInstance_. rebind swaps the context and repeats that wiring, so later string
 * lookups use the new context.
 */
package com.valberex.architecture.component.navigation.reversegeocoder;

import android.content.Context;

import com.valberex.architecture.component.network.network.VolleyHandler_;

public final class GoogleReverseGeocoder_ extends GoogleReverseGeocoder {
    private Context context_;

    private GoogleReverseGeocoder_(Context context) {
        context_ = context;
        init_();
    }

    public static GoogleReverseGeocoder_ getInstance_(Context context) {
        return new GoogleReverseGeocoder_(context);
    }

    private void init_() {
        context = context_;
        volleyHandler = VolleyHandler_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
