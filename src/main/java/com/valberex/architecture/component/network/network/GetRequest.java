/*
 * Sends a GET with no body through BaseRequest, naming the reply type either by a Class or by a
 * TypeToken.
 */
package com.valberex.architecture.component.network.network;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GetRequest<T> extends BaseRequest<T> {

    public GetRequest(String url, Class<T> responseClass, Map<String, String> headers,
                      Response.Listener<T> listener, ErrorListener errorListener) {
        super(Method.GET, url, null, responseClass, headers, listener, errorListener);
    }

    /**
     * The TypeToken form carries full generic types, such as a List of some element type, that a
     * Class object cannot express.
     */
    public GetRequest(String url, TypeToken<T> responseType, Map<String, String> headers,
                      Response.Listener<T> listener, ErrorListener errorListener) {
        super(Method.GET, url, null, responseType.getType(), headers, listener, errorListener);
    }
}
