// Stand-in for the Mapbox Maps SDK for Android's ColorUtils.
package com.mapbox.mapboxsdk.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import java.util.Locale;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour as a CSS string the style understands, e.g. "rgba(255, 0, 0, 1.000)". */
    public static String colorToRgbaString(@ColorInt int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)",
                Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }
}
