// Stand-in for the Mapbox Maps SDK for Android's LocationComponentActivationOptions: the context and
// style the location component is activated with.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
    final Context context;
    final Style style;

    private LocationComponentActivationOptions(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    public static Builder builder(@NonNull Context context, @NonNull Style style) {
        return new Builder(context, style);
    }

    public static final class Builder {
        private final Context context;
        private final Style style;

        Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        /**
         * build checks nothing, unlike the SDK's, which throws when the style is not yet fully
         * loaded.
         */
        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(context, style);
        }
    }
}
