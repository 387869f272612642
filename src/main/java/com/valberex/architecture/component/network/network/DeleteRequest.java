/*
 * Sends a DELETE with no body through BaseRequest; the reply is parsed into responseClass, or left
 * unread and delivered as null when responseClass is null.
 */
package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

import java.util.Map;

public class DeleteRequest<T> extends BaseRequest<T> {

    public DeleteRequest(String url, Class<T> responseClass, Map<String, String> headers,
                         Response.Listener<T> listener, ErrorListener errorListener) {
        super(Method.DELETE, url, null, responseClass, headers, listener, errorListener);
    }
}
