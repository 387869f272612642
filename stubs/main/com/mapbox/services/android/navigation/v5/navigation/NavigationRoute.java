// Stand-in for the Mapbox Navigation SDK's NavigationRoute (the SDK is not served): hands the request
// on to the served directions client (mapbox-sdk-services' MapboxDirections) and asks it for what
// navigation needs: steps with banner and voice instructions, and the full route geometry. It calls
// back on the main thread, as the SDK does on a phone.
package com.mapbox.services.android.navigation.v5.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.mapbox.api.directions.v5.DirectionsCriteria;
import com.mapbox.api.directions.v5.MapboxDirections;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.geojson.Point;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NavigationRoute {
    private final MapboxDirections directions;

    private NavigationRoute(MapboxDirections directions) {
        this.directions = directions;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    /** Calls back on the main thread, as on a phone. */
    public void getRoute(Callback<DirectionsResponse> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        directions.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                main.post(() -> callback.onResponse(call, response));
            }

            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {
                main.post(() -> callback.onFailure(call, throwable));
            }
        });
    }

    public static final class Builder {
        private final MapboxDirections.Builder directions = MapboxDirections.builder()
                .steps(true)
                .bannerInstructions(true)
                .voiceInstructions(true)
                .overview(DirectionsCriteria.OVERVIEW_FULL);

        Builder() {
        }

        public Builder accessToken(String accessToken) {
            directions.accessToken(accessToken);
            return this;
        }

        /** Where the directions service is; the client's own default is Mapbox's. */
        public Builder baseUrl(String baseUrl) {
            directions.baseUrl(baseUrl);
            return this;
        }

        public Builder profile(String profile) {
            directions.profile(profile);
            return this;
        }

        /** Null excludes nothing. */
        public Builder exclude(@Nullable String exclude) {
            if (exclude != null) {
                directions.exclude(exclude);
            }
            return this;
        }

        public Builder origin(Point origin) {
            directions.origin(origin);
            return this;
        }

        public Builder destination(Point destination) {
            directions.destination(destination);
            return this;
        }

        public Builder alternatives(Boolean alternatives) {
            directions.alternatives(alternatives);
            return this;
        }

        public NavigationRoute build() {
            return new NavigationRoute(directions.build());
        }
    }
}
