package com.valberex.architecture.component.network.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A request to the backend with a Gson body and reply. The headers map given by the caller is the
 * one the request sends, so changes to it reach a request that is sent again. A failed request
 * asks each interceptor in turn whether it takes the error over; only when none does, the error
 * listener is called.
 */
public abstract class BaseRequest<T> extends Request<T> {

    // Nulls are kept, so absent credentials go out as JSON null.
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    private final Object body;
    private final Type responseType;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final ErrorListener errorListener;

    protected BaseRequest(int method, String url, Object body, Type responseType, Map<String, String> headers,
                          Response.Listener<T> listener, ErrorListener errorListener) {
        super(method, url, null);
        this.body = body;
        this.responseType = responseType;
        this.headers = headers;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public static void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Without a response type the reply is not read and the listener gets null. Replies are
        // not cached: they belong to the session that asked.
        if (responseType == null) {
            return Response.success(null, null);
        }
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(GSON.fromJson(json, responseType), null);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor.intercept(error, this, errorListener)) {
                return;
            }
        }
        errorListener.onErrorResponse(error, new RequestError(error));
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error, RequestError requestError);
    }

    public interface Interceptor {
        /**
         * Returns true when the interceptor takes the error over.
         */
        boolean intercept(VolleyError error, BaseRequest<?> request, ErrorListener errorListener);
    }
}
