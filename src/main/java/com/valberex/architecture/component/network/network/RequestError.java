package com.valberex.architecture.component.network.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * The HTTP status of a failed request (0 when no answer came) and the server's message, or the
 * error itself when the server sent none.
 */
public class RequestError {
    private final int statusCode;
    private final String message;

    public RequestError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        statusCode = response == null ? 0 : response.statusCode;
        message = response == null || response.data == null || response.data.length == 0
                ? error.toString() : new String(response.data, StandardCharsets.UTF_8);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
