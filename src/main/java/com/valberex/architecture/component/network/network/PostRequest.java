package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

import java.util.Map;

/**
 * Sends the body as JSON; with a null response class the listener gets null.
 */
public class PostRequest<T> extends BaseRequest<T> {

    public PostRequest(String url, Object body, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, ErrorListener errorListener) {
        super(Method.POST, url, body, responseClass, headers, listener, errorListener);
    }
}
