// Stand-in for the Mapbox Navigation SDK's BannerInstructionsListener.
package com.mapbox.services.android.navigation.ui.v5.listeners;

import com.mapbox.api.directions.v5.models.BannerInstructions;

public interface BannerInstructionsListener {
    /** Returns the instructions to show, or null to show none. */
    BannerInstructions willDisplay(BannerInstructions instructions);
}
