/*
 * Hands out one Volley request queue for the app, built lazily from the injected context. The
 * generated subclass sets that context before any caller reaches getRequestQueue.
 */
package com.valberex.architecture.component.network.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Holds the app's one request queue, made on first use.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VolleyHandler {

    @RootContext
    Context context;

    private RequestQueue requestQueue;

    /**
     * Synchronized so two threads making the first call together cannot each build a separate
     * queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
