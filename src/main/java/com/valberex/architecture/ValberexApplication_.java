/*
 * Application subclass whose onCreate records the instance in a static field, fills every bean
 * field from the matching getInstance_ call, runs afterInject, and only then hands over to the
 * parent onCreate. The static field is how code without a context reaches the application.
 */
package com.valberex.architecture;

import android.annotation.SuppressLint;

import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.registry.ValberexRegistryBluetoothComponent_;
import com.valberex.architecture.component.bluetooth.security.ValberexBluetoothSecurityComponent_;
import com.valberex.architecture.component.externaldisplay.ExternalDisplayComponent_;
import com.valberex.architecture.component.menu.ValberexUserMenuComponent_;
import com.valberex.architecture.component.navigation.ValberexNavigationComponent_;
import com.valberex.architecture.component.settings.ValberexUserSettingsComponent_;
import com.valberex.architecture.component.shared.DebugStateModel_;
import com.valberex.architecture.component.support.ValberexUserSupportComponent_;
import com.valberex.architecture.component.triprecording.TripSavingHelper_;
import com.valberex.architecture.component.user.ValberexUserComponent_;
import com.valberex.architecture.component.user.repository.ValberexUserRepositoryComponent_;
import com.valberex.architecture.component.vehicle.ValberexUserVehicleComponent_;

@SuppressLint("Registered")
public final class ValberexApplication_
    extends ValberexApplication
{

    /**
     * Null until onCreate runs, and replaceable through setForTesting. getInstance returns
     * whatever is stored and creates nothing.
     */
    private static ValberexApplication INSTANCE_;

    public static ValberexApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * Overwrites the stored instance, so a later onCreate of the real application would replace it
     * again.
     */
    public static void setForTesting(ValberexApplication instance) {
        INSTANCE_ = instance;
    }

    @Override
    public void onCreate() {
        // Assigned before init_, so getInstance already returns this application while the beans
        // are created and afterInject runs.
        INSTANCE_ = this;
        // init_ and afterInject finish before ValberexApplication.onCreate installs the Rx error
        // handler. Rx errors raised during injection still reach the default handler.
        init_();
        super.onCreate();
    }

    /**
     * Beans are obtained in the listed order, each with this application as context. afterInject
     * runs only after all the fields are set, because it reads several of them.
     */
    private void init_() {
        valberexUserVehicleDataParserComponent = ValberexUserVehicleDataParserComponent_.getInstance_(this);
        valberexBluetoothSecurityComponent = ValberexBluetoothSecurityComponent_.getInstance_(this);
        valberexUserRepositoryComponent = ValberexUserRepositoryComponent_.getInstance_(this);
        registryBluetoothComponent = ValberexRegistryBluetoothComponent_.getInstance_(this);
        valberexUserSettingsComponent = ValberexUserSettingsComponent_.getInstance_(this);
        valberexUserVehicleComponent = ValberexUserVehicleComponent_.getInstance_(this);
        valberexUserSupportComponent = ValberexUserSupportComponent_.getInstance_(this);
        valberexNavigationComponent = ValberexNavigationComponent_.getInstance_(this);
        valberexUserMenuComponent = ValberexUserMenuComponent_.getInstance_(this);
        valberexUserComponent = ValberexUserComponent_.getInstance_(this);
        externalDisplayComponent = ExternalDisplayComponent_.getInstance_(this);
        unitPrinterHandler = UnitPrinterHandler_.getInstance_(this);
        debugStateModel = DebugStateModel_.getInstance_(this);
        vehicleConfigModel = VehicleConfigModel_.getInstance_(this);
        tripSavingHelper = TripSavingHelper_.getInstance_(this);
        afterInject();
    }

}
