/*
 * Publishes, as a singleton Boolean model, whether GPS or network location is turned on. The first
 * value comes from a direct check of both providers. After injection, a broadcast receiver
 * recomputes the value on each providers-changed broadcast and writes it with setData.
 */
package com.valberex.architecture.component.location.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * True while a location provider is on (Android needs one for Bluetooth LE scans). It follows the
 * providers-changed broadcast.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationServicesStateModel extends Model<Boolean> {
    @RootContext
    Context context;
    @SystemService
    LocationManager locationManager;

    @AfterInject
    void afterInject() {
        // The receiver is registered on the injected context and stays for the model's life. With
        // the singleton subclass, that context is the application context.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's extras are not read. The state is queried again from the
                // LocationManager.
                setData(isLocationEnabled());
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private boolean isLocationEnabled() {
        // Either provider counts. The result is false only when both are off, or when no
        // LocationManager was injected.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    protected Boolean clone(Boolean data) {
        // Boolean is immutable, so the same object is a valid copy.
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return isLocationEnabled();
    }
}
