package com.valberex.architecture.component.bluetooth.bluetooth.dfu.service;

import android.app.Activity;

import com.valberex.architecture.activity.dfu.DfuActivity_;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The service in which the Nordic library sends a firmware file to the bike; the update screen
 * starts it and follows its progress.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity_.class;
    }
}
