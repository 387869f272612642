/*
 * Stand-in for the bike (its Bluetooth LE module and motor controller), played on Robolectric's
 * Bluetooth shadows. It advertises its chip id under manufacturer id 0x020F while in range, serves
 * the security service (answers success only to SHA-1 of its public key and the shared salt), the
 * register id/value characteristics (STM version, module type, bootloader version, diagnostics),
 * the device information firmware revision and the data characteristics, whose values change as it
 * rides (its speed rises and falls between about 1 and 30 km/h, its odometer counts the distance)
 * and are notified once subscribed. It applies writes: lights, assist level, the six setting
 * bytes and the commands 6 (calibrate), 7 (reset diagnostics) and 9 (restart) to the assist level.
 * Firmware updates: it keeps the STM checksum command (F0CC01 + CRC-32 + 000000 on 155f), and when
 * the app starts the Nordic library's DFU service for its address it plays what the library reports
 * of that transfer (the shadows can't carry the library's own protocol): the progress broadcasts,
 * one a second, then completion, after which it runs the new version of the file's module; an STM
 * image whose checksum was not written, or a bike told to fail, ends in the library's error instead;
 * so does a transfer to a bike out of range, or one that goes out of range on the way.
 */
package com.valberex.architecture.stubs;

import com.valberex.architecture.Utils;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import no.nordicsemi.android.dfu.DfuBaseService;

public class BikeStandIn {
    private static final String BASE_UUID = "-1212-efde-1523-785feabcd123";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MANUFACTURER_ID = 0x020F;
    private static final List<BikeStandIn> IN_RANGE = new ArrayList<>();
    private static final Set<Intent> TAKEN_UPDATES = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final int SECURE_DFU_INVALID_OBJECT = DfuBaseService.ERROR_REMOTE_TYPE_SECURE | 0x05;
    private static final int SECURE_DFU_OPERATION_FAILED = DfuBaseService.ERROR_REMOTE_TYPE_SECURE | 0x0A;

    public final BluetoothDevice device;
    private final String name;
    private final byte[] chipId;
    private final byte[] salt;
    private final byte[] publicKey = new byte[16];
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private byte[] assistLevel = {1};

    public int stmVersion = 180412;
    public int moduleType = 100;
    public int bootloaderVersion = 3;
    public String firmwareRevision = "21";
    public long diagnostics = 1L << 9;
    /** Raw values as the bike sends them: percent, 0.1 V, mm/s, 0.1 km. */
    public int stateOfCharge = 80;
    public long voltage = 360;
    public long speed = 5000;
    public long odometer = 1234560;
    /** Seconds ridden, and millimetres ridden since the odometer last counted. */
    private long seconds;
    private long millimetres;
    /** A bike that does not answer lets every connection attempt hang. */
    public boolean answersConnections = true;
    /** How often the app wrote a security hash. */
    public int securityHashWrites;
    /** The commands written to the assist level characteristic, in order. */
    public final List<Integer> commands = new ArrayList<>();
    /** What the update took, in order: "checksum " + the STM checksum written, "STM 200612" for an update run. */
    public final List<String> updates = new ArrayList<>();
    /** How many of the next updates fail. */
    public int failingUpdates;
    private String stmChecksum;
    private final Deque<Runnable> updateSteps = new ArrayDeque<>();

    /**
     * @param salt the salt the bike shares with the app: 20 bytes
     */
    public BikeStandIn(String address, String name, byte[] chipId, byte[] salt) {
        this.name = name;
        this.chipId = chipId;
        this.salt = salt;
        new Random().nextBytes(publicKey);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);

        service("00002554" + BASE_UUID, "2556", publicKey, "2557", new byte[0], "2558", new byte[]{0});
        service("00001554" + BASE_UUID, "1564", new byte[2], "155f", new byte[10],
                "155a", null, "1562", null, "155d", null, "155c", null, "1563", null, "1565", null, "1566", null,
                "1555", new byte[]{0}, "1556", new byte[]{1}, "1559", new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255});
        service("0000180a-0000-1000-8000-00805f9b34fb", "2a26", firmwareRevision.getBytes(StandardCharsets.US_ASCII));
        ride();
    }

    private void service(String uuid, Object... shortUuidsAndValues) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < shortUuidsAndValues.length; i += 2) {
            String shortUuid = (String) shortUuidsAndValues[i];
            UUID characteristicUuid = UUID.fromString("0000" + shortUuid + (uuid.startsWith("0000180a") ? "-0000-1000-8000-00805f9b34fb" : BASE_UUID));
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            characteristic.setValue((byte[]) shortUuidsAndValues[i + 1]);
            service.addCharacteristic(characteristic);
            characteristics.put(shortUuid, characteristic);
        }
        services.add(service);
    }

    /** Starts advertising; a bike in range also accepts connections. */
    public void putInRange() {
        if (!IN_RANGE.contains(this)) {
            IN_RANGE.add(this);
        }
    }

    /** Stops advertising and drops the link, as a bike ridden away does; an update on the way fails as the library reports a lost link. */
    public void goOutOfRange() {
        IN_RANGE.remove(this);
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
        if (!updateSteps.isEmpty()) {
            updateSteps.clear();
            report(device.getAddress(), DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED, DfuBaseService.ERROR_TYPE_OTHER);
        }
    }

    /** The app's process ended: the phone closes its GATT client, and nothing reaches the app's callback. */
    public void clientClosed() {
        if (gatt != null) {
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() { });
            gatt.close();
            gatt = null;
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Whether an app's GATT client is open on the bike, connected or still trying. */
    public boolean hasConnectionAttempt() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    public byte[] getValue(String shortUuid) {
        return characteristics.get(shortUuid).getValue();
    }

    private void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 4 + chipId.length + 2 + nameBytes.length];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = (byte) (3 + chipId.length);
        record[i++] = (byte) 0xFF;
        record[i++] = (byte) MANUFACTURER_ID;
        record[i++] = (byte) (MANUFACTURER_ID >> 8);
        System.arraycopy(chipId, 0, record, i, chipId.length);
        i += chipId.length;
        record[i++] = (byte) (1 + nameBytes.length);
        record[i++] = 0x09;
        System.arraycopy(nameBytes, 0, record, i, nameBytes.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Radio());
        characteristics.get("2a26").setValue(firmwareRevision.getBytes(StandardCharsets.US_ASCII));
        services.forEach(shadowGatt::addDiscoverableService);
        notifying.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (IN_RANGE.contains(this) && answersConnections && gatt == newGatt) {
                shadowGatt.notifyConnection(device.getAddress());
            }
        });
    }

    /** One second of riding: the speed rises and falls over two minutes, the values change and subscribers are told. */
    private void ride() {
        seconds++;
        speed = Math.round(4200 + 4000 * Math.sin(Math.PI * seconds / 60));
        millimetres += speed;
        odometer += millimetres / 100000;
        millimetres %= 100000;
        set("155a", stateOfCharge, 1);
        set("1562", 52, 2);
        set("155d", -25, 2);
        set("155c", voltage, 4);
        set("1563", 250000, 4);
        set("1565", speed, 4);
        set("1566", odometer, 4);
    }

    private void set(String shortUuid, long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        BluetoothGattCharacteristic characteristic = characteristics.get(shortUuid);
        characteristic.setValue(bytes);
        notifySubscriber(characteristic);
    }

    private void notifySubscriber(BluetoothGattCharacteristic characteristic) {
        if (isConnected() && notifying.contains(characteristic)) {
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    private void applyWrite(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        switch (characteristic.getUuid().toString().substring(4, 8)) {
            case "2557":
                securityHashWrites++;
                characteristics.get("2558").setValue(new byte[]{(byte) (Arrays.equals(value, sha1(publicKey, salt)) ? 1 : 0)});
                break;
            case "1564":
                byte[] register = new byte[10];
                register[0] = value[0];
                register[1] = value[1];
                if ((value[0] & 0xFF) == 0xFC && (value[1] & 0xFF) == 0xFC) {
                    register[2] = (byte) (stmVersion >> 16);
                    register[3] = (byte) (stmVersion >> 8);
                    register[4] = (byte) stmVersion;
                    register[5] = (byte) moduleType;
                    register[7] = (byte) bootloaderVersion;
                } else if ((value[0] & 0xFF) == 0xDD && (value[1] & 0xFF) == 0xDD) {
                    for (int i = 0; i < 8; i++) {
                        register[2 + i] = (byte) (diagnostics >> (8 * i));
                    }
                }
                characteristics.get("155f").setValue(register);
                break;
            case "155f":
                if (Utils.bytesToHex(value).startsWith("F0CC01")) {
                    stmChecksum = Utils.bytesToHex(value).substring(6, 14);
                    updates.add("checksum " + stmChecksum);
                }
                break;
            case "1556":
                int level = value[0];
                if (level == 6 || level == 7 || level == 9) {
                    commands.add(level);
                    characteristic.setValue(assistLevel.clone());
                } else {
                    assistLevel = value.clone();
                }
                notifySubscriber(characteristic);
                break;
            case "1555":
            case "1559":
                notifySubscriber(characteristic);
                break;
            default:
                break;
        }
    }

    private static byte[] sha1(byte[] first, byte[] second) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(first);
            digest.update(second);
            return digest.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The transfer of an update file as the library reports it, one step a second from now on. */
    private void takeUpdate(String zipPath) throws java.io.IOException {
        String[] moduleAndVersion = null;
        byte[] image = null;
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.getName().endsWith(".dat")) {
                    moduleAndVersion = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.US_ASCII).split(" ");
                } else if (entry.getName().endsWith(".bin")) {
                    image = zip.getInputStream(entry).readAllBytes();
                }
            }
        }
        String module = moduleAndVersion[0];
        int version = Integer.parseInt(moduleAndVersion[1]);
        CRC32 crc = new CRC32();
        crc.update(image);
        updateSteps.add(() -> report(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_CONNECTING, 0));
        updateSteps.add(() -> report(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_STARTING, 0));
        if (module.equals("STM") && !String.format("%08X", crc.getValue()).equals(stmChecksum)) {
            updateSteps.add(() -> report(DfuBaseService.BROADCAST_ERROR, SECURE_DFU_INVALID_OBJECT, DfuBaseService.ERROR_TYPE_DFU_REMOTE));
            return;
        }
        if (failingUpdates > 0) {
            failingUpdates--;
            updateSteps.add(() -> report(DfuBaseService.BROADCAST_ERROR, SECURE_DFU_OPERATION_FAILED, DfuBaseService.ERROR_TYPE_DFU_REMOTE));
            return;
        }
        for (int percent = 0; percent <= 100; percent += 20) {
            int sent = percent;
            updateSteps.add(() -> report(DfuBaseService.BROADCAST_PROGRESS, sent, 0));
        }
        updateSteps.add(() -> report(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_DISCONNECTING, 0));
        updateSteps.add(() -> {
            if (module.equals("STM")) {
                stmVersion = version;
            } else if (module.equals("BLE")) {
                firmwareRevision = String.valueOf(version);
            } else {
                bootloaderVersion = version;
            }
            updates.add(module + " " + version);
            report(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED, 0);
        });
    }

    private void report(String action, int data, int errorType) {
        report(device.getAddress(), action, data, errorType);
    }

    private static void report(String address, String action, int data, int errorType) {
        Intent broadcast = new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(DfuBaseService.EXTRA_DATA, data)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, errorType)
                .putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1)
                .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(broadcast);
    }

    /**
     * The bikes in range take the update files the app started the library's DFU service with; where
     * no bike in range has the address, the library can't connect and reports GATT error 133.
     */
    private static void takeStartedUpdates() {
        Context app = RuntimeEnvironment.getApplication();
        for (Intent started : shadowOf((android.app.Application) app).getAllStartedServices()) {
            if (started.getComponent() == null || !started.getComponent().getClassName().endsWith(".DfuService") || !TAKEN_UPDATES.add(started)) {
                continue;
            }
            String address = started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
            BikeStandIn taker = IN_RANGE.stream().filter(bike -> bike.device.getAddress().equals(address)).findFirst().orElse(null);
            if (taker == null) {
                report(address, DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_CONNECTION_STATE_MASK | 0x85, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE);
                continue;
            }
            try {
                taker.takeUpdate(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the seconds pass for the app (the main looper and RxJava's computation scheduler, which
     * must be the given TestScheduler) and for the bikes in range, which advertise and ride.
     */
    public static void letTimePass(io.reactivex.schedulers.TestScheduler rxTime, long seconds) {
        for (long s = 0; s < seconds; s++) {
            takeStartedUpdates();
            for (BikeStandIn bike : new ArrayList<>(IN_RANGE)) {
                bike.advertise();
                bike.ride();
                if (!bike.updateSteps.isEmpty()) {
                    bike.updateSteps.poll().run();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            rxTime.advanceTimeBy(1, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    /** The bikes of an earlier test are gone. */
    public static void clearRange() {
        IN_RANGE.clear();
        TAKEN_UPDATES.clear();
    }

    /** Stands between the radio and the app's callback, so the bike sees what the app writes. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            applyWrite(c);
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying.add(descriptor.getCharacteristic());
            app.onDescriptorWrite(g, descriptor, status);
        }
    }
}
