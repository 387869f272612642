/*
 * Subclass that gives MapboxRouteCalculator its Volley handler, header helper and API key model
 * from a Context, then runs afterInject to create the Handler. getInstance_ builds a new instance
 * on every call, and rebind swaps the context and repeats the whole injection.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ApiKeyModel_;

public final class MapboxRouteCalculator_
    extends MapboxRouteCalculator
{

    private Context context_;

    private MapboxRouteCalculator_(Context context) {
        context_ = context;
        init_();
    }

    public static MapboxRouteCalculator_ getInstance_(Context context) {
        return new MapboxRouteCalculator_(context);
    }

    private void init_() {
        volleyHandler = VolleyHandler_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        apiKeyModel = ApiKeyModel_.getInstance_(context_);
        afterInject();
    }

    /**
     * Every bean field and the Handler are reassigned using the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
