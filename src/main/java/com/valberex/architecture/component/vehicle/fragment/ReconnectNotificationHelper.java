/*
 * Shows a one-time help dialog when a Bluetooth connection fails without authentication, once the
 * user has pressed retry enough times. The dialog has a button that opens a connection help link.
 * bind stores the activity and subscribes one listener to both the authentication model and the
 * connection-failed model, and each change re-reads both values. A retry click only raises a
 * counter, which is checked at the next failure. The counter and the shown flag belong to a
 * singleton, so they keep their values across later bind calls.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
class ReconnectNotificationHelper {

    /**
     * A failure shows the dialog only once the counter reaches this value: after 2 clicks a
     * failure does nothing, after 3 it shows the dialog.
     */
    private static final int RETRY_CLICK_THRESHOLD = 3;
    @Bean
    protected ModelListenerBinderImpl modelListenerBinder;
    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;
    @Bean
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedModel;

    private Activity activity;
    private int retryClickCounter = 0;
    private boolean reconnectDialogShown = false;

    /**
     * Fires when either bound model changes, and goes on only when authentication is false and the
     * failed flag is true, so a failure after successful authentication is ignored.
     */
    private final ObservableListener bluetoothConnectionStateBinder = new ObservableListener() {

        @Override
        public void onDataChanged() {
            boolean isAuthenticated = bluetoothAuthenticationStateModel.getData();
            boolean isConnectionFailed = bluetoothConnectionFailedModel.getData();
            if (!isAuthenticated && isConnectionFailed) {
                onConnectionFailed();
            }
        }
    };

    /**
     * Must run before any failure is handled, because the dialog is built from the stored
     * activity; each call replaces that activity.
     */
    public void bind(Activity activity) {
        this.activity = activity;
        modelListenerBinder.bind(new Observable[]{
                bluetoothAuthenticationStateModel,
                bluetoothConnectionFailedModel
        }, bluetoothConnectionStateBinder);
        modelListenerBinder.createAllBindings();
    }

    /**
     * Only counts the click; nothing appears until the next failure notification.
     */
    void onRetryConnectionClicked() {
        registerRetryClicked();
    }

    private void onConnectionFailed() {
        Utils.logd("onConnectionFailed disconnectCount = " + retryClickCounter);
        if (shouldShowDialog()) {
            showReconnectHelpDialog();
            // Runs even when showReconnectHelpDialog skipped a finishing activity, so that skipped
            // case also counts as shown.
            registerDialogShown();
        }
    }

    private void showReconnectHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.retry_help_dialog)
                .setPositiveButton(R.string.btn_open_link, (dialog, which) -> Utils.openUrl(activity, activity.getResources().getString(R.string.connect_help_url)));
        // Guards against showing a dialog on an activity that is already closing.
        if (!activity.isFinishing()) {
            builder.show();
        }
    }


    private void registerDialogShown() {
        reconnectDialogShown = true;
    }

    private boolean shouldShowDialog() {
        // Matches once at least 3 retry clicks have been counted at the time of a failure. The
        // flag is never reset here, so the dialog appears at most once.
        return retryClickCounter >= RETRY_CLICK_THRESHOLD && !reconnectDialogShown;
    }


    private void registerRetryClicked() {
        retryClickCounter++;
    }



}
