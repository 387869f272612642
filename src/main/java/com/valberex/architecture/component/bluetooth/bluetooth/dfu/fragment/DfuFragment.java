/*
 * Fragment that shows a firmware update (DFU) for one device, named by its deviceName and
 * deviceAddress arguments. Once the views exist it asks the presenter to show the device's info.
 * It is registered with DfuServiceListenerHelper only between onResume and onPause, so DFU events
 * reach it only while it is resumed. Connecting and process-starting events show the starting
 * state, process started shows the started state, progress passes on the percentage, and
 * completion tells the listener and then the presenter. All other events are only logged.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

import android.net.Uri;
import android.util.Log;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.BaseControllerFragment;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.view_dfu)
public class DfuFragment extends BaseControllerFragment<DfuFragmentListener, DfuPresenter> implements
        DfuViewListener, DfuProgressListener {
    private static final String TAG = "DfuFragment";
    private static final int SELECT_FILE_REQ = 4365;
    private static final String EXTRA_URI = "uri";

    /**
     * Filled in from the arguments bundle by DfuFragment_ during onCreate, before the views and
     * afterViews exist.
     */
    @FragmentArg
    String deviceName;
    @FragmentArg
    String deviceAddress;

    private String filePath;
    private Uri fileStreamUri;

    @Override
    protected void bindModels() {

    }

    @AfterViews
    void afterViews() {
        getPresenter().showDeviceInfo(deviceName, deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause; events sent while the fragment is paused are
        // not delivered here.
        DfuServiceListenerHelper.registerProgressListener(getContext(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(getContext(), this);
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        // The same call is made in onDfuProcessStarting, so the starting state can be requested
        // twice in one update.
        getPresenter().showDfuStarting();
        Log.i(TAG, "onDeviceConnecting()");
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        Log.i(TAG, "onDeviceConnected()");
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        Log.i(TAG, "onDfuProcessStarting()");
        getPresenter().showDfuStarting();
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        Log.i(TAG, "onDfuProcessStarted()");
        getPresenter().showDfuStarted();
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        Log.i(TAG, "onEnablingDfuMode()");
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        Log.i(TAG, "onFirmwareValidating()");
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        Log.i(TAG, "onDeviceDisconnecting()");
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        Log.i(TAG, "onDeviceDisconnected()");
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        Log.i(TAG, "onDfuCompleted()");
        // The listener is told before the presenter shows completion.
        getListener().onUpdateDone();
        getPresenter().showDfuCompleted();

    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        Log.i(TAG, "onDfuAborted()");
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        // Only the percentage is passed on; speed, average speed and part counts are ignored.
        getPresenter().setDfuProgress(percent);
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        // Only the message is logged; the error code and type are not used.
        Log.i(TAG, "onError() " + message);
    }
}
