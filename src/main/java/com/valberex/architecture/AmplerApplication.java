/*
 * Application class whose five Ampler bean fields are filled at start-up, so each bean exists from
 * launch, and which logs once injection has finished.
 */
package com.valberex.architecture;

import android.util.Log;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

@EApplication
public class AmplerApplication extends ValberexApplication {

    @Bean
    AmplerDiagnosticsRemover amplerDiagnosticsRemover;

    @Bean
    AmplerZeroAssistHandler amplerZeroAssistHandler;

    @Bean
    AmplerDistanceToEmptyModifier amplerDistanceToEmptyModifier;

    @Bean
    AmplerSettingsDisplayValueHandler amplerSettingsDisplayValueHandler;

    @Bean
    AmplerVehicleUpdateInfoFilter amplerVehicleUpdateInfoFilter;

    @Override
    void afterInject() {
        super.afterInject();

        Log.i("AmplerApplication", "afterInject() called with: ");
    }
}
