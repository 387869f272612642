/*
 * Supplies a new filter on each getInstance_ call and sets its model from the context before
 * afterInject adds it to that model's filters.
 */
package com.valberex.architecture;

import android.content.Context;

import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel_;

public final class AmplerVehicleUpdateInfoFilter_
    extends AmplerVehicleUpdateInfoFilter
{

    private Context context_;

    private AmplerVehicleUpdateInfoFilter_(Context context) {
        context_ = context;
        init_();
    }

    public static AmplerVehicleUpdateInfoFilter_ getInstance_(Context context) {
        return new AmplerVehicleUpdateInfoFilter_(context);
    }

    private void init_() {
        vehicleUpdateInfoModel = VehicleUpdateInfoModel_.getInstance_(context_);
        afterInject();
    }

    /**
     * Calling rebind runs init_ again, so addModelFilter is called again for this filter.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
