/*
 * Creates a new handler on each getInstance_ call and fills the firmware and config model fields
 * from the context. It then runs afterInject to register the handler with the firmware model.
 */
package com.valberex.architecture;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;

public final class AmplerZeroAssistHandler_
    extends AmplerZeroAssistHandler
{

    private Context context_;

    private AmplerZeroAssistHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static AmplerZeroAssistHandler_ getInstance_(Context context) {
        return new AmplerZeroAssistHandler_(context);
    }

    private void init_() {
        stmFirmwareVersionNumberModel = STMFirmwareVersionNumberModel_.getInstance_(context_);
        vehicleConfigModel = VehicleConfigModel_.getInstance_(context_);
        afterInject();
    }

    /**
     * Rebinding fetches both models again for the new context and registers this handler with the
     * firmware model a second time.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
