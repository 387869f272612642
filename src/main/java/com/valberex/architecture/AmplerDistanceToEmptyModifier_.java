/*
 * Subclass that fills the handler and both model fields from their getInstance_ methods with the
 * stored context, then calls afterInject, which registers the range filter and the count listener.
 * getInstance_ builds a new object on every call. rebind refills the fields and runs afterInject
 * again, so addModelFilter and addListenerCountListener are called again for this object.
 */
package com.valberex.architecture;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel_;

public final class AmplerDistanceToEmptyModifier_ extends AmplerDistanceToEmptyModifier {
    private Context context_;

    private AmplerDistanceToEmptyModifier_(Context context) {
        context_ = context;
        init_();
    }

    public static AmplerDistanceToEmptyModifier_ getInstance_(Context context) {
        return new AmplerDistanceToEmptyModifier_(context);
    }

    private void init_() {
        vehicleDataModelHandler = VehicleDataModelHandler_.getInstance_(context_);
        vehicleSettingsValueModel = VehicleSettingsValueModel_.getInstance_(context_);
        vehicleConfigModel = VehicleConfigModel_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
