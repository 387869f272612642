/*
 * Sends an HTTP PUT through BaseRequest, which carries the body, response class, headers and both
 * listeners, to the given URL.
 */
package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

import java.util.Map;

public class PutRequest<T> extends BaseRequest<T> {

    public PutRequest(String url, Object body, Class<T> responseClass, Map<String, String> headers,
                      Response.Listener<T> listener, ErrorListener errorListener) {
        super(Method.PUT, url, body, responseClass, headers, listener, errorListener);
    }
}
