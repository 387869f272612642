/*
 * Subclass that fills both model fields from their getInstance_ methods with the stored context
 * and then calls afterInject, which registers the listener. getInstance_ returns a new object on
 * every call. rebind refills the fields and calls afterInject again, so addListener runs again for
 * this object.
 */
package com.valberex.architecture;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;

public final class AmplerDiagnosticsRemover_ extends AmplerDiagnosticsRemover {
    private Context context_;

    private AmplerDiagnosticsRemover_(Context context) {
        context_ = context;
        init_();
    }

    public static AmplerDiagnosticsRemover_ getInstance_(Context context) {
        return new AmplerDiagnosticsRemover_(context);
    }

    private void init_() {
        stmFirmwareVersionNumberModel = STMFirmwareVersionNumberModel_.getInstance_(context_);
        vehicleConfigModel = VehicleConfigModel_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
