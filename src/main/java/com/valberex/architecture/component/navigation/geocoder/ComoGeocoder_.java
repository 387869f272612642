/*
 * Creates a ComoGeocoder bound to a given Context and copies that context into the inherited field
 * that autocomplete reads resources from. Each getInstance_ call returns a new instance, and
 * rebind swaps in another context afterwards.
 */
package com.valberex.architecture.component.navigation.geocoder;

import android.content.Context;

public final class ComoGeocoder_ extends ComoGeocoder {
    private Context context_;

    private ComoGeocoder_(Context context) {
        context_ = context;
        init_();
    }

    public static ComoGeocoder_ getInstance_(Context context) {
        return new ComoGeocoder_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
