/*
 * Creates a new handler on each getInstance_ call and fills its two model fields from the context.
 * It then runs afterInject, which registers the handler with the module type model.
 */
package com.valberex.architecture;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel_;

public final class AmplerSettingsDisplayValueHandler_
    extends AmplerSettingsDisplayValueHandler
{

    private Context context_;

    private AmplerSettingsDisplayValueHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static AmplerSettingsDisplayValueHandler_ getInstance_(Context context) {
        return new AmplerSettingsDisplayValueHandler_(context);
    }

    private void init_() {
        moduleTypeNumberModel = ModuleTypeNumberModel_.getInstance_(context_);
        vehicleConfigModel = VehicleConfigModel_.getInstance_(context_);
        afterInject();
    }

    /**
     * Rebinding repeats init_, so the models are fetched again for the new context and addListener
     * is called again with this handler.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
