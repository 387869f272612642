package com.valberex.architecture.component.vehicle.fragment.settings;

/**
 * Implemented by the activity hosting the vehicle settings screen.
 */
public interface VehicleSettingsFeatureFragmentListener {
}
