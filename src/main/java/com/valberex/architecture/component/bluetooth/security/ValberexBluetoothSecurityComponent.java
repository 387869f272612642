/*
 * Runs a challenge–response handshake with a connected Bluetooth device, then reads its version
 * data and publishes each outcome into shared observable models. A true connection state starts
 * the chain: read the public key, write its SHA-1 hash with a salt appended, then read the auth
 * characteristic. On a single 0x01 byte it either marks the device authenticated at once or sends
 * a register request, reads the register and finally reads a version string that marks it
 * authenticated. Each step is queued on the connection service and the next one is triggered from
 * this object's read and write callbacks, so the order depends on those callbacks arriving. A
 * failed auth result is retried once per connection before the failure model is set.
 */
package com.valberex.architecture.component.bluetooth.security;

import android.util.Log;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandler;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothReadAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceListener;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.NRFBlFirmwareVersionNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationFailedStateModel;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel;
import com.valberex.architecture.component.shared.DataUtils;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ValberexBluetoothSecurityComponent extends BaseComponent implements BluetoothConnectionServiceListener {

    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;
    @Bean
    BluetoothAuthenticationFailedStateModel bluetoothAuthenticationFailedStateModel;
    @Bean
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedStateModel;
    @Bean
    BluetoothConnectionStateModel bluetoothConnectionStateModel;
    @Bean
    NRFFirmwareVersionNumberModel nrfFirmwareVersionNumberModel;
    @Bean
    NRFBlFirmwareVersionNumberModel nrfblFirmwareVersionNumberModel;
    @Bean
    STMFirmwareVersionNumberModel stmFirmwareVersionNumberModel;
    @Bean
    ModuleTypeNumberModel moduleTypeNumberModel;
    @Bean(BluetoothConnectionServiceHandlerImpl.class)
    BluetoothConnectionServiceHandler bluetoothConnectionServiceHandler;

    private static final String TAG = "BluetoothAuthentication";
    public static final String UUID_SECURITY_SERVICE = "00002554-1212-efde-1523-785feabcd123";
    private static final String UUID_PUBLIC_KEY = "00002556-1212-efde-1523-785feabcd123";
    private static final String UUID_PRIVATE_KEY = "00002555-1212-efde-1523-785feabcd123";
    private static final String UUID_SECURITY_HASH = "00002557-1212-efde-1523-785feabcd123";
    private static final String UUID_AUTH = "00002558-1212-efde-1523-785feabcd123";
    private static final String UUID_CHARACTERISTIC_REGISTER = "0000155f-1212-efde-1523-785feabcd123";
    private static final String UUID_CHARACTERISTIC_REGISTER_ID = "00001564-1212-efde-1523-785feabcd123";
    private static final String UUID_METRICS_SERVICE = "00001554-1212-efde-1523-785feabcd123";
    private static final String UUID_DEVICE_INFORMATION_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String UUID_NRF_VERSION_CHARACTERISTIC_UUID = "00002a26-0000-1000-8000-00805f9b34fb";
    private static final String TYPE_VERSION_CALCULATION = "[3] & 0xFF";
    private static final String STM_VERSION_CALCULATION = "[0] & 0xFF << 16 + [1] & 0xFF << 8 + [2] & 0xFF";
    /**
     * Device info values start at byte 2 of the register read and span 8 bytes, so that read must
     * hold at least 10 bytes.
     */
    private static final int VALUE_START_POSITION = 2;
    private static final int VALUE_BYTE_LENGHT = 8;
    /**
     * Index into the 8-byte slice, not the raw read, so it is byte 7 of the received data.
     */
    private static final int NRFBL_BYTE_POSITION = 5;
    /**
     * Counts retries within one connection; it is reset to 0 on each new connection, and only one
     * retry is allowed.
     */
    private int retryCount = 0;

    /**
     * Connection changes start or clear authentication, and a true auth failure is escalated to
     * the connection failure model.
     */
    @Override
    protected void bindModels() {
        bind(bluetoothConnectionStateModel, bluetoothAuthenticatedStateBinder);
        bind(bluetoothAuthenticationFailedStateModel, bluetoothAuthenticationFailedBinder);
    }

    /**
     * Reacts only to true; a false failure value leaves the connection failure model as it is.
     */
    private final ObservableListener bluetoothAuthenticationFailedBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (bluetoothAuthenticationFailedStateModel.getData()) {
                bluetoothConnectionFailedStateModel.setData(true);
            }
        }
    };

    /**
     * Resetting retryCount here gives every new connection its own single retry; a lost connection
     * clears the authenticated flag.
     */
    private final ObservableListener bluetoothAuthenticatedStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (bluetoothConnectionStateModel.getData()) {
                retryCount = 0;
                startAuthenticationSequence();
            } else {
                Utils.logd("  bluetoothAuthenticationStateModel.setData(false);");
                bluetoothAuthenticationStateModel.setData(false);
            }
        }
    };

    /**
     * Returns without queuing anything when no connection service exists, so the models keep their
     * current values. The listener is registered before the first read so that the public-key
     * result reaches onCharacteristicRead.
     */
    private void startAuthenticationSequence() {
        Log.i(TAG, "startAuthenticationSequence()");

        if (bluetoothConnectionServiceHandler.getBluetoothConnectionService() == null) {
            return;
        }

        bluetoothConnectionServiceHandler.getBluetoothConnectionService().addListener(this);
        readPublicKey();
    }

    /**
     * The register read is queued right after the FCFC write; onCharacteristicRead accepts it only
     * when its hex form begins with FCFC, so other register contents are ignored.
     */
    private void readDeviceFirmwareVersion() {
        bluetoothConnectionServiceHandler.getBluetoothConnectionService().addWriteAction(
                new BluetoothWriteAction(
                        UUID_METRICS_SERVICE,
                        UUID_CHARACTERISTIC_REGISTER_ID,
                        Utils.hexStringToByteArray("FCFC")));

        bluetoothConnectionServiceHandler.getBluetoothConnectionService().addReadAction(
                new BluetoothReadAction(
                        UUID_METRICS_SERVICE,
                        UUID_CHARACTERISTIC_REGISTER));
    }

    /**
     * First step of the handshake; its result is answered by sendSecurityHash.
     */
    private void readPublicKey() {
        bluetoothConnectionServiceHandler.getBluetoothConnectionService().addReadAction(
                new BluetoothReadAction(
                        UUID_SECURITY_SERVICE,
                        UUID_PUBLIC_KEY));
    }

    /**
     * Last read in the chain; its result sets the authenticated flag.
     */
    private void readDeviceNrfVersion() {
        bluetoothConnectionServiceHandler.getBluetoothConnectionService().addReadAction(
                new BluetoothReadAction(
                        UUID_DEVICE_INFORMATION_SERVICE, UUID_NRF_VERSION_CHARACTERISTIC_UUID));

    }

    /**
     * Does nothing; the handshake is started by the connection-state binder instead.
     */
    @Override
    public void onConnectionEstabished() {

    }

    /**
     * Reads are routed by service and characteristic: the version read first, then the register
     * read, then reads on the security service. The first two are checked before the
     * security-service filter because they belong to other services. Anything else is ignored.
     */
    @Override
    public void onCharacteristicRead(String uuidService, String uuidCharacteristic, byte[] dataBytes) {
        if (uuidService.equals(UUID_DEVICE_INFORMATION_SERVICE) && uuidCharacteristic.equals(UUID_NRF_VERSION_CHARACTERISTIC_UUID)) {
            parseDeviceNrfVersion(dataBytes);
            Utils.logd("KLTest Authenticated");
            bluetoothAuthenticationStateModel.setData(true);
            return;
        }
        if (uuidService.equals(UUID_METRICS_SERVICE) && uuidCharacteristic.equals(UUID_CHARACTERISTIC_REGISTER)
                && Utils.bytesToHex(dataBytes).startsWith("FCFC")) {
            parseDeviceInformationData(dataBytes);
            readDeviceNrfVersion();
            return;
        }
        if (!uuidService.equals(UUID_SECURITY_SERVICE)) {
            return;
        }
        if (uuidCharacteristic.equals(UUID_PUBLIC_KEY)) {
            sendSecurityHash(dataBytes);

        } else if (uuidCharacteristic.equals(UUID_AUTH)) {
            handleAuthResult(dataBytes);
        }
    }

    private void parseDeviceNrfVersion(byte[] data) {
        // Decodes the bytes with the default charset and parses them as a decimal integer, so the
        // bytes "42" give 42. Any non-digit content, such as padding or a terminator byte, throws
        // NumberFormatException.
        nrfFirmwareVersionNumberModel.setData(Integer.parseInt(new String(data)));
    }

    private void parseDeviceInformationData(byte[] data) {
        // Both values are computed from the same 8-byte slice.
        byte[] hex = substringByteArray(data, VALUE_START_POSITION, VALUE_BYTE_LENGHT);
        int version = (int) DataUtils.calculateLongValueFromByteBuffer(hex, STM_VERSION_CALCULATION, false);
        int type = (int) DataUtils.calculateLongValueFromByteBuffer(hex, TYPE_VERSION_CALCULATION, false);
        stmFirmwareVersionNumberModel.setData(version);
        // The byte is sign-extended by the cast, so 0xF0 is stored as -16.
        nrfblFirmwareVersionNumberModel.setData((int) hex[NRFBL_BYTE_POSITION]);
        moduleTypeNumberModel.setData(type);
    }

    /**
     * Copies length bytes starting at offset; System.arraycopy throws IndexOutOfBoundsException
     * when data holds fewer than offset + length bytes.
     */
    private byte[] substringByteArray(byte[] data, int offset, int length) {
        byte[] returnValue = new byte[length];
        System.arraycopy(data, offset, returnValue, 0, returnValue.length);
        return returnValue;
    }

    /**
     * Only an exact one-byte array {0x01} counts as success; an empty array, {0x01, 0x00} or any
     * other value is a failure.
     */
    private void handleAuthResult(byte[] readData) {
        if (Arrays.equals(readData, new byte[]{0x01})) {
            handleAuthSuccess();
        } else {
            handleAuthFailed();
        }
    }

    private void handleAuthSuccess() {
        // When the app's package name matches this fixed value, the device info reads are skipped
        // and authentication ends here.
        if (context.getPackageName().equals("com.valberex.coboc")) {
            bluetoothAuthenticationStateModel.setData(true);
        } else {
            readDeviceFirmwareVersion();
        }
    }

    /**
     * The first failure on a connection restarts the handshake; a second one sets the failure
     * model, which the failure binder turns into a connection failure.
     */
    private void handleAuthFailed() {
        if (retryCount == 0) {
            retryAuthentication();
        } else {
            bluetoothAuthenticationFailedStateModel.setData(true);
        }
    }

    private void retryAuthentication() {
        Log.i("CoBlu", "Retrying auth");
        // Incremented before restarting, so the next failure on this connection goes straight to
        // the failure model.
        retryCount++;
        startAuthenticationSequence();

    }

    /**
     * Answers the public-key read; the write confirmation for this hash triggers the auth read in
     * onCharacteristicWritten.
     */
    private void sendSecurityHash(byte[] readData) {
        Log.i("CoBlu", "Sending security hash");
        bluetoothConnectionServiceHandler.getBluetoothConnectionService().addWriteAction(
                new BluetoothWriteAction(
                        UUID_SECURITY_SERVICE,
                        UUID_SECURITY_HASH,
                        calculateSecurityHash(readData)));
    }

    /**
     * Only the hash write leads to a next step; other writes, including the FCFC register request,
     * need nothing here because the register read was queued along with that write.
     */
    @Override
    public void onCharacteristicWritten(String uuidService, String uuidCharacteristic, byte[] dataBytes) {
        if (!uuidService.equals(UUID_SECURITY_SERVICE)) {
            return;
        }

        if (uuidCharacteristic.equals(UUID_SECURITY_HASH)) {
            readAuthCharacteristic();
        }
    }

    private void readAuthCharacteristic() {
        bluetoothConnectionServiceHandler.getBluetoothConnectionService().addReadAction(
                new BluetoothReadAction(
                        UUID_SECURITY_SERVICE,
                        UUID_AUTH));
    }

    /**
     * Appends the 20-byte salt to the device's key bytes and hashes the result with SHA-1, giving
     * a 20-byte digest. It returns null if SHA-1 is unavailable.
     */
    private byte[] calculateSecurityHash(byte[] data) {
        // placeholder: 20-byte salt shared with the device
        byte[] salt = new byte[20];
        Log.i(TAG, "calculateSecurityHash() called");
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA1");
            final byte[] resultByte = digest.digest(concat(data, salt));
            Log.i(TAG, "hash calculated");
            return resultByte;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null array counts as zero length. A 16-byte key plus the 20-byte salt gives 36 bytes, with
     * the key first.
     */
    private byte[] concat(byte[] first, byte[] second) {
        int firstLength = first != null ? first.length : 0;
        int secondLength = second != null ? second.length : 0;
        byte[] result = new byte[firstLength + secondLength];
        if (first == null) {
            return result;
        }
        System.arraycopy(first, 0, result, 0, firstLength);
        if (second == null) {
            return result;
        }
        System.arraycopy(second, 0, result, firstLength, secondLength);
        return result;
    }


    /**
     * The authenticated flag is cleared by the connection-state binder when that model turns
     * false, not here.
     */
    @Override
    public void onConnectionLost() {
    }

    /**
     * Notifications are not part of the handshake, so they are ignored.
     */
    @Override
    public void onCharacteristicChanged(String uuidService, String uuidCharacteristic, byte[] dataBytes) {

    }


}
