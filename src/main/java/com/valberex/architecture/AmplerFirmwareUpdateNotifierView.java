/*
 * View that shows a one-off dialog when the vehicle update model holds a non-empty update order.
 * When the user taps OK, it starts DfuActivity_ with the current update info. It subscribes to the
 * model after injection and checks each change. A static flag then blocks further dialogs from
 * every instance.
 */
package com.valberex.architecture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.activity.dfu.DfuActivity_;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;

@EView
public class AmplerFirmwareUpdateNotifierView extends BaseView implements ObservableListener {

    /**
     * Static, so it is shared by every instance and never reset here; it is set only when a dialog
     * is actually shown.
     */
    private static boolean hasNotified;

    @Bean
    VehicleUpdateInfoModel vehicleUpdateInfoModel;

    @Override
    protected void afterInject() {
        super.afterInject();
        vehicleUpdateInfoModel.addListener(this);
    }

    public AmplerFirmwareUpdateNotifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDataChanged() {
        if (vehicleUpdateInfoModel.isDataAvailable() && vehicleUpdateInfoModel.getData().getUpdateOrder() != null && vehicleUpdateInfoModel.getData().getUpdateOrder().size() > 0 && !hasNotified) {
            notifyUpdateAvailable();
        }
    }

    private void notifyUpdateAvailable() {
        // The context is cast to Activity, so the view must live in one. A finishing activity gets
        // no dialog and leaves the flag false, so a later change can try again.
        if (((Activity) getContext()).isFinishing()) {
            return;
        }

        hasNotified = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.text_vehicle_update_available_notification);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DfuActivity_.intent(getContext()).vehicleUpdateInfo(vehicleUpdateInfoModel.getData()).start();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
