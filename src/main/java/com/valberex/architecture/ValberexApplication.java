/*
 * Application class that sets up the app at startup. Its bean fields are filled first. afterInject
 * then configures the map, network logging and analytics libraries and passes resource values to
 * the settings, support, menu and navigation components. onCreate then installs a global RxJava
 * error handler. Several beans are only held in fields, and obtaining them during injection is
 * what runs their getInstance_ at startup.
 */
package com.valberex.architecture;

import android.annotation.SuppressLint;

import androidx.multidex.MultiDexApplication;

import com.android.volley.VolleyLog;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.registry.ValberexRegistryBluetoothComponent;
import com.valberex.architecture.component.bluetooth.security.ValberexBluetoothSecurityComponent;
import com.valberex.architecture.component.externaldisplay.ExternalDisplayComponent;
import com.valberex.architecture.component.menu.ValberexUserMenuComponent;
import com.valberex.architecture.component.navigation.ValberexNavigationComponent;
import com.valberex.architecture.component.settings.ValberexUserSettingsComponent;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.shared.DebugStateModel;
import com.valberex.architecture.component.support.ValberexUserSupportComponent;
import com.valberex.architecture.component.triprecording.TripSavingHelper;
import com.valberex.architecture.component.user.ValberexUserComponent;
import com.valberex.architecture.component.user.repository.ValberexUserRepositoryComponent;
import com.valberex.architecture.component.vehicle.ValberexUserVehicleComponent;
import com.valberex.architecture.view.BaseView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;

import io.reactivex.plugins.RxJavaPlugins;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

@SuppressLint("Registered")
@EApplication
public class ValberexApplication extends MultiDexApplication {

    /**
     * Each bean field is assigned before afterInject reads it. A field that afterInject uses but
     * that was never assigned would be null there.
     */
    @Bean
    ValberexUserVehicleDataParserComponent valberexUserVehicleDataParserComponent;
    @Bean
    ValberexBluetoothSecurityComponent valberexBluetoothSecurityComponent;
    @Bean
    ValberexUserRepositoryComponent valberexUserRepositoryComponent;
    @Bean
    ValberexRegistryBluetoothComponent registryBluetoothComponent;
    @Bean
    ValberexUserSettingsComponent valberexUserSettingsComponent;
    @Bean
    ValberexUserVehicleComponent valberexUserVehicleComponent;
    @Bean
    ValberexUserSupportComponent valberexUserSupportComponent;
    @Bean
    ValberexNavigationComponent valberexNavigationComponent;
    @Bean
    ValberexUserMenuComponent valberexUserMenuComponent;
    @Bean
    ValberexUserComponent valberexUserComponent;
    @Bean
    ExternalDisplayComponent externalDisplayComponent;
    @Bean
    UnitPrinterHandler unitPrinterHandler;
    @Bean
    DebugStateModel debugStateModel;
    @Bean
    VehicleConfigModel vehicleConfigModel;
    @Bean
    TripSavingHelper tripSavingHelper;

    @AfterInject
    void afterInject() {
        // Mapbox.getInstance has to run before any map is used, so it comes first, with the token
        // taken from resources.
        Mapbox.getInstance(this,getResources().getString(R.string.mapboxToken));
        // Volley's verbose logging follows the build's debug flag, which is false in the shown
        // release build config.
        VolleyLog.DEBUG = BuildConfig.DEBUG;
        Utils.setFirebase(FirebaseAnalytics.getInstance(this));

        // The same debug flag is also stored in the debug state model for code that reads it from
        // there.
        debugStateModel.setData(BuildConfig.DEBUG);

        BaseView.setFontFamily(getString(R.string.font_family));
        // The default language is the first entry of supported_languages, so the array's order
        // decides the default, and the array must hold at least one entry.
        valberexUserSettingsComponent.setDefaultLanguage(getResources().getStringArray(R.array.supported_languages)[0]);
        valberexUserSettingsComponent.setDefaultUnits(new UnitSet());
        valberexUserSettingsComponent.setSupportedLanguages(getResources().getStringArray(R.array.supported_languages));
        valberexUserSettingsComponent.setSupportedSpeedUnits(getResources().getStringArray(R.array.supported_speed_units));
        valberexUserSettingsComponent.setSupportedTempUnits(getResources().getStringArray(R.array.supported_temp_units));
        valberexUserSupportComponent.setContactSupportEmail(getResources().getString(R.string.contact_support_email));
        valberexUserSupportComponent.setContactSupportUrl(getResources().getString(R.string.contact_support_url));
        valberexUserMenuComponent.setFacebookUrl(getString(R.string.facebook_url));
        valberexUserMenuComponent.setInstagramUrl(getString(R.string.instagram_url));
        valberexUserMenuComponent.setWebUrl(getString(R.string.web_url));
        valberexUserMenuComponent.setTwitterUrl(getString(R.string.twitter_url));
        valberexUserMenuComponent.setHasGps(getResources().getBoolean(R.bool.has_gps));
        valberexNavigationComponent.setRoutingMode(getResources().getString(R.string.routing_mode));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setDefaultErrorHandler();
    }

    public void setDefaultErrorHandler(){
        // Replaces RxJava's default for errors that cannot be delivered with logging and a stack
        // trace. The default passes such errors to the thread's uncaught exception handler, which
        // on Android ends the process, so with this handler those errors no longer crash the app.
        RxJavaPlugins.setErrorHandler(e -> {
            Utils.loge("Uncaught rx error " + e);
            e.printStackTrace();
        });
    }
}
