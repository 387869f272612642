/*
 * Handles the 130-second waiting timer that DfuActivity starts after each DFU completion, showing
 * the success or failure dialog unless the timer was disposed first.
 */
package com.valberex.architecture.activity.dfu;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.view.BaseView;

import io.reactivex.functions.Consumer;

class WaitingTimeoutConsumer implements Consumer<Long> {
    final DfuActivity activity;

    WaitingTimeoutConsumer(DfuActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        Utils.logd("DFU update timeout!!!");
        // A disposed timer means the next module started or all updates finished. installedUpdate,
        // set in onDfuCompleted, chooses success over failure.
        if (!activity.waitingSub.isDisposed()) {
            if (activity.installedUpdate) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> activity.finish());
                BaseView.styleAndShowDialog(activity, builder, activity.getResources().getString(R.string.text_vehicle_update_successful));
            } else {
                activity.showErrorDialog();
            }
        }
    }
}
