/*
 * Turns a position into an address text by sending a GET to Google's Geocoding API through the
 * Volley queue. The reply is read as a JsonObject whose first results entry gives
 * formatted_address. The listener is called only on a reply with at least one result and gets back
 * the position that was asked for; a failed request is only logged.
 */
package com.valberex.architecture.component.navigation.reversegeocoder;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.LatLng;

import java.util.HashMap;
import java.util.Locale;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Names a position: asks Google's reverse geocoding (at R.string.google_geocoding_url) for the
 * address there and hands the first one on; nothing is handed on when none is found.
 */
@EBean
public class GoogleReverseGeocoder {

    public interface AddressListener {
        void onAddressFound(String address, LatLng latLng);
    }

    @RootContext
    Context context;
    @Bean
    VolleyHandler volleyHandler;

    public void requestAddress(final LatLng latLng, final AddressListener listener) {
        // Locale.US keeps a dot as the decimal separator; %f prints six decimals, so 48.5, 2.25
        // becomes latlng=48.500000,2.250000.
        String url = String.format(Locale.US, "%s?latlng=%f,%f&key=%s", context.getString(R.string.google_geocoding_url),
                latLng.latitude, latLng.longitude, context.getString(R.string.google_api_key));
        volleyHandler.getRequestQueue().add(new GetRequest<>(url, new TypeToken<JsonObject>() {
        }, new HashMap<>(), response -> {
            // Gson's getAsJsonArray gives null when the reply has no results member, hence the
            // null check before size.
            JsonArray results = response.getAsJsonArray("results");
            if (results != null && results.size() > 0) {
                listener.onAddressFound(results.get(0).getAsJsonObject().get("formatted_address").getAsString(), latLng);
            }
        }, (volleyError, requestError) -> Utils.loge("reverse geocoding failed " + volleyError)));
    }
}
