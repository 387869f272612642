/*
 * Updates a vehicle's firmware over Bluetooth one module at a time, taking modules in the order
 * held by the update info's update order list. The update button, or a change in the update info
 * model, picks a target: STM, BLE or NRFBL. startUpdate either unpairs the vehicle or first writes
 * a checksum over GATT. DownloadTask then saves the firmware zip in app storage, and its
 * completion hands the file to the DFU service. Progress and errors come back through the
 * DfuProgressListener callbacks. Changes in the four version and type models are passed on to the
 * update info model, whose listener starts the next module or shows the success dialog when none
 * are left.
 */
package com.valberex.architecture.activity.dfu;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.UpdateInProgressModel;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.ConnectHelper;
import com.valberex.architecture.component.bluetooth.bluetooth.dfu.service.DfuService;
import com.valberex.architecture.component.bluetooth.dataparser.model.NRFBlFirmwareVersionNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.vehicle.domain.VehicleUpdateInfo;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel;
import com.valberex.architecture.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * DFU Activity is where the vehicle update happens.  When started, vehicle update model will determine the next module that needs to be updated.
 * This activity puts vehicle into update mode and downloads the relevant firmware file and starts dfu.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_dfu)
public class DfuActivity extends BaseActivity implements DfuProgressListener {

    /**
     * startUpdate and showUpdateData compare entries of the update order against these type names.
     */
    private static final String BLE = "BLE";
    private static final String STM = "STM";
    private static final String NRFBL = "NRFBL";

    /**
     * These keys are passed to getLink to pick each module's firmware URL.
     */
    private static final String LINK_KEY_BLE = "ble";
    private static final String LINK_KEY_NRFBL = "nrfbl";
    private static final String LINK_KEY_STM = "stm";

    /**
     * The STM checksum is written through this service and characteristic before the STM download,
     * but only on the first attempt, not on a retry.
     */
    private static final String UUID_CHECKSUM_CHARACTERISTIC = "0000155f-1212-efde-1523-785feabcd123";
    private static final String UUID_METRICS_SERVICE = "00001554-1212-efde-1523-785feabcd123";
    /**
     * DownloadTask writes this private app file and the DFU starter reads it; each download
     * replaces the previous one.
     */
    private static final String filename = "asd.zip";

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView tvName;
    @ViewById
    TextView tvProgress;
    @ViewById
    TextView tvFirmware;
    @ViewById
    TextView tvSize;
    @ViewById
    TextView tvUpdateState;
    @ViewById
    Button bUpdate;
    @ViewById
    ProgressBar pbProgress;
    @ViewById
    ProgressBar waiting_progress;
    @ViewById
    View vProgress;

    @SystemService
    BluetoothManager bluetoothManager;

    /**
     * This comes from the launch intent and is replaced by the model's data whenever
     * updateModelListener sees data available. afterExtras reads its first update order entry, so
     * the launch value must hold at least one entry.
     */
    @Extra
    VehicleUpdateInfo vehicleUpdateInfo;
    @Bean
    VehicleUpdateInfoModel vehicleUpdateInfoModel;
    @Bean
    UpdateInProgressModel updateInProgressModel;

    @Bean
    STMFirmwareVersionNumberModel stmFirmwareVersionNumberModel;
    @Bean
    NRFBlFirmwareVersionNumberModel nrfblFirmwareVersionNumberModel;
    @Bean
    ModuleTypeNumberModel moduleTypeNumberModel;
    @Bean
    NRFFirmwareVersionNumberModel nrfFirmwareVersionNumberModel;
    /**
     * Set when a DFU run completes; WaitingTimeoutConsumer reads it to choose between the success
     * and failure dialogs.
     */
    boolean installedUpdate = false;
    /**
     * Runs on each change of the update info model. When data is available it becomes the current
     * info, and the first module still in the order is started. A null or empty order shows the
     * success dialog instead. Without data it only logs.
     */
    ObservableListener updateModelListener = new ObservableListener() {
        @Override
        public void onDataChanged() {
            Utils.logd(" DfuActivity VehicleUpdateInfoModel ");
            VehicleUpdateInfo data = vehicleUpdateInfoModel.getData();
            Utils.logd(" DfuActivity VehicleUpdateInfoModel " + (data == null ? "VehicleUpdateInfo is null" : (data.getUpdateOrder() == null ? "VehicleUpdateInfo.getUpdateOrder() is null " : data.getUpdateOrder().toString())));
            if (vehicleUpdateInfoModel.isDataAvailable()) {
                vehicleUpdateInfo = vehicleUpdateInfoModel.getData();
                if (vehicleUpdateInfoModel.getData().getUpdateOrder() == null || vehicleUpdateInfoModel.getData().getUpdateOrder().isEmpty()) {
                    Utils.logd(" VUIM no updates");
                    allUpdatesComplete();
                } else {
                    Utils.logd(" VUIM has updates " + vehicleUpdateInfoModel.getData().getUpdateOrder().get(0));
                    startUpdate(vehicleUpdateInfo.getUpdateOrder().get(0));
                }
            } else {
                Utils.logd(" VUIM no data");
            }
        }
    };
    /**
     * The module currently being updated. It is seeded from the launch info and overwritten by
     * every startUpdate call, so a retry through bUpdateClicked repeats the current module.
     */
    private String updateTarget;
    private Handler handler;
    /**
     * Starts out disposed so that dispose calls before the first completion do nothing. It is
     * package-private because WaitingTimeoutConsumer checks it.
     */
    Disposable waitingSub = Disposables.disposed();
    private Disposable preparingSub = Disposables.disposed();
    private BluetoothDevice remoteDevice;
    /**
     * Allows one automatic retry per module. onError sets it and restarts, a second error shows
     * the failure dialog, and onDfuCompleted clears it. While it is set, an STM restart skips the
     * checksum write and downloads straight away.
     */
    private boolean retried = false;
    /**
     * Posted when the checksum step begins and removed only after a successful write. Any connect,
     * discovery or write failure within the delay therefore ends in the failure dialog.
     */
    private final Runnable checksumFailedRunnable = () -> showErrorDialog();

    /**
     * The Handler created here uses the looper of the thread running this injection hook, so
     * checksumFailedRunnable runs on that thread.
     */
    @AfterExtras
    void afterExtras() {
        handler = new Handler();
        updateTarget = vehicleUpdateInfo().getUpdateOrder().get(0);
    }

    private VehicleUpdateInfo vehicleUpdateInfo() {
        return vehicleUpdateInfo;
    }

    /**
     * Listeners are attached only while the activity is started, so model changes made while it is
     * stopped are not seen here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        vehicleUpdateInfoModel.addListener(updateModelListener);

        // A change in any version or type model is relayed to the update info model through
        // updateUpdateModel.
        stmFirmwareVersionNumberModel.addListener(updateUpdateModel);
        nrfblFirmwareVersionNumberModel.addListener(updateUpdateModel);
        moduleTypeNumberModel.addListener(updateUpdateModel);
        nrfFirmwareVersionNumberModel.addListener(updateUpdateModel);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.logd("DFU activity onStop");
        vehicleUpdateInfoModel.removeListener(updateModelListener);

        stmFirmwareVersionNumberModel.removeListener(updateUpdateModel);
        nrfblFirmwareVersionNumberModel.removeListener(updateUpdateModel);
        moduleTypeNumberModel.removeListener(updateUpdateModel);
        nrfFirmwareVersionNumberModel.removeListener(updateUpdateModel);
    }

    /**
     * Disposes both timers and removes the checksum timeout so none of them fires into a destroyed
     * activity, then marks the update as not in progress.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        waitingSub.dispose();
        preparingSub.dispose();
        handler.removeCallbacks(checksumFailedRunnable);
        updateInProgressModel.setData(UpdateInProgressModel.UpdateState.NOT_IN_PROGRESS);
    }

    @Override
    protected void bindModels() {

    }

    /**
     * Called by the button and by onError for the single retry. It resolves the remote device from
     * the stored BLE address each time, giving the STM branch of startUpdate a device to connect
     * to.
     */
    @Click
    void bUpdateClicked() {
        Utils.logEvent(FirebaseConstants.EVENT_FM_UPDATE_CLICKED, null);
        bUpdate.setVisibility(View.INVISIBLE);
        remoteDevice = bluetoothManager.getAdapter().getRemoteDevice(vehicleUpdateInfo().getBleAdr());
        Utils.logd("Updating " + updateTarget);
        startUpdate(updateTarget);
    }

    /**
     * Resets the progress view to 0 %, shows the module's file details and marks the update in
     * progress, then branches on the type. An unknown type is only logged and leaves the progress
     * view showing.
     */
    private void startUpdate(String updateType) {
        Utils.logd("startUpdate " + updateType);
        updateTarget = updateType;
        // Cancels the waiting timer left by the previous module's completion, so it cannot report
        // a timeout once this module starts.
        waitingSub.dispose();
        waiting_progress.setVisibility(View.GONE);
        vProgress.setVisibility(View.VISIBLE);
        pbProgress.setProgress(0);
        tvProgress.setText(String.format(Locale.getDefault(), "%d %%", 0));
        showUpdateData(updateType);
        updateInProgressModel.setData(UpdateInProgressModel.UpdateState.UPDATE_IN_PROGRESS);
        if (updateType.equals(STM)) {
            if (retried) {
                new DownloadTask().execute(vehicleUpdateInfo().getLink(LINK_KEY_STM));
            } else {
                // Armed before connecting: if no successful write happens within 10000 ms, the
                // failure dialog is shown.
                handler.postDelayed(checksumFailedRunnable, 10000);
                // With autoConnect set to false this is a direct connection attempt; services are
                // discovered once the state reaches connected.
                remoteDevice.connectGatt(this, false, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        Log.i("KLTest", "DfuActivity.onConnectionStateChange() called with: gatt = [], status = [" + status + "], newState = [" + newState + "]");
                        if(newState == BluetoothProfile.STATE_CONNECTED) {
                            gatt.discoverServices();
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        Log.i("KLTest", "DfuActivity.onServicesDiscovered() called with: gatt = [], status = [" + status + "]");
                        // The payload is hex text made of a fixed prefix, the STM checksum from
                        // the update info and a fixed suffix, and Utils.hexStringToByteArray turns
                        // it into bytes.
                        BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(UUID_METRICS_SERVICE)).getCharacteristic(UUID.fromString(UUID_CHECKSUM_CHARACTERISTIC));
                        characteristic.setValue(Utils.hexStringToByteArray("F0CC01" + vehicleUpdateInfo().getStmChecksum() + "000000"));
                        gatt.writeCharacteristic(characteristic);
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        Log.i("KLTest", "DfuActivity.onCharacteristicWrite() called with: gatt = [], characteristic = [" + characteristic + "], status = [" + status + "]");
                        // The vehicle is unpaired and the connection is closed whatever the write
                        // status, so this activity holds no GATT link when the download and DFU
                        // follow.
                        Utils.unpairDevice(remoteDevice);
                        gatt.disconnect();
                        gatt.close();
                        // A failed write is left to the checksum timeout, which reports the failure.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            return;
                        }
                        // A successful write cancels the timeout before the STM firmware is
                        // fetched.
                        handler.removeCallbacks(checksumFailedRunnable);
                        new DownloadTask().execute(vehicleUpdateInfo().getLink(LINK_KEY_STM));
                    }
                });
            }
        } else if (updateType.equals(BLE)) {
            // BLE and NRFBL have no checksum step; the vehicle is unpaired and the download starts
            // straight away.
            Utils.unpairDevice(bluetoothManager.getAdapter().getRemoteDevice(vehicleUpdateInfo().getBleAdr()));
            new DownloadTask().execute(vehicleUpdateInfo().getLink(LINK_KEY_BLE));
        } else if (updateType.equals(NRFBL)) {
            Utils.unpairDevice(bluetoothManager.getAdapter().getRemoteDevice(vehicleUpdateInfo().getBleAdr()));
            new DownloadTask().execute(vehicleUpdateInfo().getLink(LINK_KEY_NRFBL));
        } else {
            Utils.loge("Unknown Update type : " + updateType);
        }
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        // The bar stays indeterminate until a download or DFU percentage arrives.
        pbProgress.setMax(100);
        pbProgress.setIndeterminate(true);
        tvName.setText(vehicleUpdateInfo().getBleName());
        setupToolbar();
        // updateTarget here is the first order entry taken in afterExtras.
        showUpdateData(updateTarget);

    }

    /**
     * Shows the file name guessed from the module's link and starts a background size lookup. Only
     * the STM case also sets the status text, and an unknown type leaves the fields unchanged.
     */
    private void showUpdateData(String updateType) {
        switch (updateType) {
            case NRFBL:
                tvFirmware.setText(URLUtil.guessFileName(vehicleUpdateInfo().getLink(LINK_KEY_NRFBL), null, null));
                new SetFileSizeTask().execute(vehicleUpdateInfo().getLink(LINK_KEY_NRFBL));
                break;
            case BLE:
                tvFirmware.setText(URLUtil.guessFileName(vehicleUpdateInfo().getLink(LINK_KEY_BLE), null, null));
                new SetFileSizeTask().execute(vehicleUpdateInfo().getLink(LINK_KEY_BLE));
                break;
            case STM:
                tvUpdateState.setText(R.string.text_writing_checksum);
                tvFirmware.setText(URLUtil.guessFileName(vehicleUpdateInfo().getLink(LINK_KEY_STM), null, null));
                new SetFileSizeTask().execute(vehicleUpdateInfo().getLink(LINK_KEY_STM));
                break;

        }
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(Utils.getColouredDrawable(getResources().getDrawable(R.drawable.ic_back), Utils.getPrimaryTextColor(this)));
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * DFU progress events reach this activity only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        DfuServiceListenerHelper.registerProgressListener(this, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, this);


    }


    @Override
    public void onDeviceConnecting(String deviceAddress) {

    }

    @Override
    public void onDeviceConnected(String deviceAddress) {

    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        tvUpdateState.setText(R.string.text_starting_update);
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {

    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {

    }

    /**
     * Values 0–99 make the bar determinate and show the updating text; 100 switches it back to
     * indeterminate with the finishing text. For example, percent 42 gives a bar at 42 and the
     * label "42 %".
     */
    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        if (percent != 100) {
            if (pbProgress.isIndeterminate()) {
                pbProgress.setIndeterminate(false);
            }
            tvUpdateState.setText(R.string.text_updating);
        } else {
            pbProgress.setIndeterminate(true);
            tvUpdateState.setText(R.string.text_finishing_update);
        }
        pbProgress.setProgress(percent);
        tvProgress.setText(String.format(Locale.getDefault(), "%d %%", percent));
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {

    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {

    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {

    }

    /**
     * Clears retried so the next module gets its own retry, and swaps the progress view for the
     * waiting spinner. After ConnectHelper.AFTER_UPDATE_REBOOT_WAIT seconds the state becomes
     * preparing. A separate 130-second timer shows a dialog through WaitingTimeoutConsumer unless
     * startUpdate or allUpdatesComplete disposes it first.
     */
    @Override
    public void onDfuCompleted(String deviceAddress) {
        Utils.logd("DfuCompleted 100");
        installedUpdate = true;
        retried = false;

        waiting_progress.setVisibility(View.VISIBLE);
        vProgress.setVisibility(View.INVISIBLE);
        preparingSub = Observable.timer(ConnectHelper.AFTER_UPDATE_REBOOT_WAIT, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                updateInProgressModel.setData(UpdateInProgressModel.UpdateState.UPDATE_PREPARING);
            }
        });
        waitingSub = Observable.timer(130, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WaitingTimeoutConsumer(this));
    }

    /**
     * Disposes the waiting timer so it cannot show a second dialog, then shows a non-cancellable
     * success dialog whose OK button closes the activity.
     */
    private void allUpdatesComplete() {
        waitingSub.dispose();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> finish());
        BaseView.styleAndShowDialog(this, builder, getResources().getString(R.string.text_vehicle_update_successful));
    }

    @Override
    public void onDfuAborted(String deviceAddress) {

    }

    /**
     * The first error for a module restarts it through bUpdateClicked, which resolves the device
     * again and calls startUpdate for updateTarget. A second error, with retried still set, shows
     * the failure dialog.
     */
    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        Utils.loge("Update failed : " + error + " type : " + errorType + " msg : " + message);
        if(retried) {
            showErrorDialog();
        } else {
            retried = true;
            Log.i("HelloWorld", "DfuActivity.onError() retrying");
            bUpdateClicked();
        }
    }

    /**
     * A single listener is shared by all four version and type models; it is registered in onStart
     * and removed in onStop.
     */
    private final ObservableListener updateUpdateModel = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // if any of the models experience a change in data we should update VUIM.
            vehicleUpdateInfoModel.onDataChanged();
        }
    };


    /**
     * A non-cancellable dialog whose OK button closes the activity. It is package-private so
     * WaitingTimeoutConsumer can call it, and it also serves as the checksum timeout.
     */
    final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.text_try_again_in_few_minutes);
        builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> finish());
        BaseView.styleAndShowDialog(this, builder, getString(R.string.text_update_failed));
    }

    /**
     * Returns null on success or an error text otherwise. onPostExecute shows the failure dialog
     * for any non-null result, so a download failure is never retried, and otherwise starts DFU
     * with the saved zip.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            Log.i("HelloWorld", "DfuActivity.doInBackground() downloading firmware  from: " + sUrl[0]);
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                Utils.logd("downloading " + url);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();


                // MODE_PRIVATE replaces any earlier file with the same name.
                output = openFileOutput(filename, MODE_PRIVATE);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow cancelling the download
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow for large files. For
                    // example, 250,000 bytes of a 1,000,000-byte file publishes 250000*100/1000000
                    // = 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Utils.loge("download failed " + e);
                e.printStackTrace();
                // The exception text becomes the result, so onPostExecute treats the download as
                // failed.
                return e.toString();
            } finally {
                // Runs on every path, including the early return for a non-200 response, so
                // streams and the connection are released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first download progress update makes the bar determinate.
            if (pbProgress.isIndeterminate()) {
                pbProgress.setIndeterminate(false);
            }
            pbProgress.setProgress(progress[0]);
            tvUpdateState.setText(R.string.text_downloading_file);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Utils.loge("firmware download did not complete : " + result);
                showErrorDialog();
                return;
            }
            Log.i("HelloWorld", "DfuActivity.onPostExecute() download complete");
            pbProgress.setIndeterminate(true);
            tvUpdateState.setText(R.string.text_initialising_update);
            // From Android 8.0, notifications need a channel, and the DFU library's helper creates
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(getApplicationContext());
            }
            Utils.logd("starting update proper");

            // Targets the stored BLE address. Packet receipt notifications make the device confirm
            // every 10 packets, and the bond is kept.
            DfuServiceInitiator starter = new DfuServiceInitiator(vehicleUpdateInfo().getBleAdr())
                    .setPacketsReceiptNotificationsEnabled(true)
                    .setPacketsReceiptNotificationsValue(10)
                    .setDisableNotification(true)
                    .setForeground(false)
                    .setKeepBond(true);

            starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
            // openFileOutput stores files under getFilesDir(), so this path points at the file
            // DownloadTask just wrote.
            starter.setZip(new File(getFilesDir(), filename).getPath());
            // Results then come back through the DfuProgressListener methods registered in
            // onResume.
            starter.start(DfuActivity.this, DfuService.class);
        }
    }

    /**
     * Only reads the Content-Length of the firmware URL. It returns 0 when an IOException occurs
     * and -1 when the server gives no length.
     */
    private class SetFileSizeTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... urls) {
            int fileLength = 0;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                fileLength = connection.getContentLength();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileLength;
        }

        @Override
        protected void onPostExecute(Integer fileLength) {
            super.onPostExecute(fileLength);
            // The byte count both chooses the plural form and fills the text, so 0 or -1 is shown
            // as it is.
            tvSize.setText(getApplicationContext().getResources().getQuantityString(R.plurals.percent_bytes, fileLength, fileLength));
        }
    }
}
