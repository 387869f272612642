/*
 * Tracks whether the device is online. After injection, afterInject registers a receiver for
 * connectivity broadcasts on the root context. getInitialData asks ConnectivityManager whether the
 * active network is connected, and each broadcast stores that answer with setData.
 */
package com.valberex.architecture.component.network.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Whether the device is online: whether the active network is connected, updated on each
 * connectivity broadcast.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkStateModel extends Model<Boolean> {

    @RootContext
    Context context;

    @AfterInject
    void afterInject() {
        // Registered on the root context, which NetworkStateModel_ sets to the application
        // context, so the receiver is not tied to any activity.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's extras are ignored; the current active network is queried again.
                setData(getInitialData());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
