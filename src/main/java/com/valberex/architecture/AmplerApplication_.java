/*
 * Concrete application subclass that fills every injected field when Android creates the
 * application: the parent's components, shared models and helpers, and the five Ampler beans. It
 * then calls afterInject. A static field keeps the created instance so code outside the Android
 * lifecycle can reach it through getInstance, and tests can replace it with setForTesting. The
 * order in onCreate matters: the instance is published first, the fields are filled second, and
 * only then does the parent's onCreate run.
 */
package com.valberex.architecture;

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

public final class AmplerApplication_ extends AmplerApplication {
    /**
     * Null until onCreate or setForTesting runs; holds whichever application was set last.
     */
    private static AmplerApplication INSTANCE_;

    public static AmplerApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * Can be called directly in tests in order to ensure that calls to non-activity
     * lifecycle methods use the same instance.
     */
    public static void setForTesting(AmplerApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Set before init_ so getInstance returns this object, not null, to anything that asks for
        // it while the beans below are being built.
        INSTANCE_ = this;
        init_();
        // The parent's onCreate runs only after every field is assigned, so it can use any of
        // them.
        super.onCreate();
    }

    /**
     * Assigns each field through its class's getInstance_ with this application as the context,
     * then calls afterInject last.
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
        // Each Ampler getInstance_ below builds a new object, so these are the instances that
        // register listeners at start.
        amplerDistanceToEmptyModifier = AmplerDistanceToEmptyModifier_.getInstance_(this);
        amplerZeroAssistHandler = AmplerZeroAssistHandler_.getInstance_(this);
        amplerSettingsDisplayValueHandler = AmplerSettingsDisplayValueHandler_.getInstance_(this);
        amplerDiagnosticsRemover = AmplerDiagnosticsRemover_.getInstance_(this);
        amplerVehicleUpdateInfoFilter = AmplerVehicleUpdateInfoFilter_.getInstance_(this);
        // Called after all assignments, so AmplerApplication's afterInject sees every bean in
        // place.
        afterInject();
    }
}
