/*
 * Drives the main screen against a local backend and simulated bikes in range, with Rx computation
 * work running on a TestScheduler that the test moves forward. openMainScreen registers a user
 * over HTTP, logs in through InitialLoginHandler_ and builds MainActivity_. connectedBike then
 * adds 25 virtual seconds so the bike is connected. Tests act on the screen and check the bike's
 * recorded writes and commands, the shown texts and the dialogs. Two waiting styles are used:
 * await sleeps in real time and drains the main looper, while letTimePass loops move the virtual
 * clock.
 */
package com.valberex.architecture.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.login.InitialLoginHandler_;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import host.AppTestRunner;
import standin.BackendServer;

/** The main screen from the app's start: a user logs in, the bike is in range. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowServiceBindingContext.class)
public class MainScreenTest {
    /**
     * Chip A is registered with the user in most tests. Chip B is put in range for users
     * registered without a vehicle, to be paired.
     */
    private static final String CHIP_A = "0a1b2c3d4e5f";
    private static final String CHIP_B = "a1b2c3d4e5f6";

    /**
     * One server on the fixed port, built with the VEHICLES data, is started before the first test
     * of the class and stopped after the last.
     */
    @ClassRule
    public static final ExternalResource backend = new ExternalResource() {
        private BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = new BackendServer(BackendServer.PORT, BackendServer.VEHICLES);
            server.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    };

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A fresh scheduler for each test instance; setUp installs it for all computation work.
     */
    private final TestScheduler rxTime = new TestScheduler();
    private MainActivity_ main;
    private ActivityController<MainActivity_> mainScreen;

    @Before
    public void setUp() {
        // Installed before any screen or singleton is made in the test, so every computation timer
        // waits for letTimePass.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxTime);
        BikeStandIn.clearRange();
        // The radio, the GPS provider and the fine location permission start enabled;
        // enableBluetoothTurnsTheRadioOn switches the radio off itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds of real time; virtual Rx time does not move
        // here.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static BikeStandIn bikeInRange(String chipId) {
        byte[] id = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Two hex characters per byte: "0a1b2c3d4e5f" gives 0x0a, 0x1b, 0x2c, 0x3d, 0x4e and
            // 0x5f.
            id[i] = (byte) Integer.parseInt(chipId.substring(2 * i, 2 * i + 2), 16);
        }
        // The address ends with the first byte in capitals, and the name takes the first four
        // characters: chip A gives "AA:BB:CC:DD:EE:0A" and "Ampler 0a1b".
        BikeStandIn bike = new BikeStandIn("AA:BB:CC:DD:EE:" + chipId.substring(0, 2).toUpperCase(), "Ampler " + chipId.substring(0, 4), id, new byte[20]);
        bike.putInRange();
        return bike;
    }

    /** Registers the user (with a vehicle when given), logs in and opens the main screen. */
    private void openMainScreen(String email, String chipId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/register").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Without a chip ID the body holds only email and password, so the user has no vehicle.
        connection.getOutputStream().write(("{\"email\":\"" + email + "\",\"password\":\"secret\""
                + (chipId == null ? "" : ",\"vehicle\":{\"chipId\":\"" + chipId + "\"}") + "}").getBytes(StandardCharsets.UTF_8));
        // Each test registers its own email, and the server must answer 201.
        assertEquals(201, connection.getResponseCode());
        AtomicBoolean loggedIn = new AtomicBoolean();
        // Only success sets the flag; a failed login leaves it false, so await fails with "timed
        // out".
        InitialLoginHandler_.getInstance_(app).loginUserPass(email, "secret", new InitialLoginHandler_.InitialLoginListener() {
            @Override
            public void onLoginComplete() {
                loggedIn.set(true);
            }

            @Override
            public void onLoginFailed(RequestError exception) {
            }
        });
        // The screen is built only once login is done and the user's self URL is known. When a
        // chip was registered, the vehicle must also be loaded.
        await(() -> loggedIn.get() && UserModel_.getInstance_(app).getSelfUrl() != null
                && (chipId == null || UserVehicleModel_.getInstance_(app).isDataAvailable()));
        mainScreen = Robolectric.buildActivity(MainActivity_.class).setup();
        main = mainScreen.get();
    }

    private <T extends View> T dash(int id) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContentHolder) == null ? null
                : main.findViewById(R.id.metricsHolder).getRootView().findViewById(id);
    }

    private String metric(Metric metric) {
        // Each metric view carries its Metric as its tag.
        return ((TextView) main.findViewById(R.id.metricsHolder).findViewWithTag(metric)).getText().toString();
    }

    private BikeStandIn connectedBike(String email) throws Exception {
        BikeStandIn bike = bikeInRange(CHIP_A);
        openMainScreen(email, CHIP_A);
        // Twenty-five virtual seconds give time for scanning and connecting.
        BikeStandIn.letTimePass(rxTime, 25);
        assertTrue(bike.isConnected());
        return bike;
    }

    @Test
    public void dashboardConnectsAndShowsLiveValuesInTheUsersUnits() throws Exception {
        UnitSet imperial = new UnitSet();
        imperial.setSpeedUnit(UnitSet.SPEED_MPH);
        UserUnitsModel_.getInstance_(app).setData(imperial);
        BikeStandIn bike = bikeInRange(CHIP_A);
        openMainScreen("units@example.com", CHIP_A);
        TextView state = main.findViewById(R.id.tvConnectionState);
        // Right after the screen opens, the state is still connecting and diagnostics shows "--".
        assertEquals(main.getString(R.string.text_connecting), state.getText().toString());
        assertEquals("Diagnostics: --", metric(Metric.diagnostics_data));

        BikeStandIn.letTimePass(rxTime, 25);
        assertTrue(bike.isConnected());
        assertEquals(main.getString(R.string.text_connected), state.getText().toString());
        // Speed in mph follows the stored unit set; the value text is included in the failure
        // message.
        assertTrue(metric(Metric.speed), metric(Metric.speed).matches("Speed: [0-9.,]+ mph"));
        assertTrue(metric(Metric.power), metric(Metric.power).matches("Power: [0-9.,]+ W"));
        assertTrue(metric(Metric.range), metric(Metric.range).matches("Range: [0-9.,]+ mi"));
        assertEquals(80, ((ProgressBar) main.findViewById(R.id.pbStateOfCharge)).getProgress());
        assertTrue(((TextView) main.findViewById(R.id.tvClock)).getText().toString().matches("\\d+:\\d\\d.*"));
    }

    /** The dashboard's clock runs on a java.util.Timer thread. */
    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number by default.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void theDashboardPausedAndResumedKeepsOneClockRunning() throws Exception {
        openMainScreen("clock@example.com", CHIP_A);
        // The count after the first start is the baseline. Three pause and resume cycles must end
        // with the same count, and await allows for timer threads that end late.
        long timers = timerThreads();
        for (int i = 0; i < 3; i++) {
            mainScreen.pause().resume();
        }
        await(() -> timerThreads() == timers);
    }

    @Test
    public void lightsAndAssistButtonsWriteToTheBike() throws Exception {
        BikeStandIn bike = connectedBike("lights@example.com");
        Button lights = main.findViewById(R.id.bLights);
        Button assist = main.findViewById(R.id.bAssistLevel);
        assertEquals("Off", lights.getText().toString());
        assertEquals("1", assist.getText().toString());

        lights.performClick();
        assist.performClick();
        // Two virtual seconds let both writes reach the bike before its values are read.
        BikeStandIn.letTimePass(rxTime, 2);
        // The lights button writes 1 to "1555" and the assist button writes 2 to "1556"; the
        // buttons then show the new states.
        assertEquals(1, bike.getValue("1555")[0]);
        assertEquals(2, bike.getValue("1556")[0]);
        assertEquals("On", lights.getText().toString());
        assertEquals("2", assist.getText().toString());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        // Draining the looper lets the dialog's click handling finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a settings group from the list and moves its max speed slider to the given position. */
    private void saveMaxSpeed(int group, int progress) {
        ((ViewGroup) main.findViewById(R.id.settingsHolder)).getChildAt(group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 of the dialog's sliders is the max speed; progress 10 and 20 give the 20 and 30
        // km/h named below.
        ViewGroup sliders = latestDialog().findViewById(R.id.settingViewsHolder);
        ((SeekBar) sliders.getChildAt(0).findViewById(R.id.seekBar)).setProgress(progress);
        latestDialog().findViewById(R.id.bSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsScreenListsGroupsAndSaveWritesTheSettingBytes() throws Exception {
        BikeStandIn bike = connectedBike("settings@example.com");
        click(R.id.bVehicleSettings);
        ViewGroup groups = main.findViewById(R.id.settingsHolder);
        // Two groups are listed, and the first one's summary joins its values.
        assertEquals(2, groups.getChildCount());
        assertEquals("Normal mode", ((TextView) groups.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("35 km/h, 350 W, 150", ((TextView) groups.getChildAt(0).findViewById(R.id.tvValue)).getText().toString().trim());

        // 20 km/h is within the limit: written at once, as its raw byte.
        saveMaxSpeed(0, 10);
        BikeStandIn.letTimePass(rxTime, 2);
        // Group 0's max speed is checked at byte 0; byte 1 is checked as well.
        assertEquals(102, bike.getValue("1559")[0] & 0xFF);
        assertEquals(255, bike.getValue("1559")[1] & 0xFF);

        // 30 km/h is over it: consent is asked; Cancel writes the limit of 25 km/h instead.
        saveMaxSpeed(1, 20);
        assertEquals(main.getString(R.string.text_settings_confirmation),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        BikeStandIn.letTimePass(rxTime, 2);
        // Group 1's max speed sits at byte 3; after Cancel it holds 153, the byte for the 25 km/h
        // limit.
        assertEquals(153, bike.getValue("1559")[3] & 0xFF);
    }

    @Test
    public void restoreDefaultsCalibrateRestartAndResetDiagnosticsWriteTheirCommands() throws Exception {
        BikeStandIn bike = connectedBike("commands@example.com");
        click(R.id.bVehicleSettings);
        // Restore defaults writes the whole settings value; bytes 0, 2 and 5 are checked.
        click(R.id.bRestoreDefaults);
        BikeStandIn.letTimePass(rxTime, 2);
        byte[] settings = bike.getValue("1559");
        assertEquals(153, settings[0] & 0xFF);
        assertEquals(128, settings[2] & 0xFF);
        assertEquals(255, settings[5] & 0xFF);

        click(R.id.bCalibrate);
        // Calibrate and restart each need their dialog confirmed; reset diagnostics is written at
        // once.
        press(DialogInterface.BUTTON_POSITIVE);
        click(R.id.bResetBike);
        press(DialogInterface.BUTTON_POSITIVE);
        click(R.id.bResetDiagnostics);
        BikeStandIn.letTimePass(rxTime, 2);
        // The commands are expected in the order they were triggered.
        assertEquals(java.util.Arrays.asList(6, 9, 7), bike.commands);
    }

    @Test
    public void afterThreeFailedRetriesTheHelpDialogComesAndTheBikeComingBackConnects() throws Exception {
        BikeStandIn bike = connectedBike("unlucky@example.com");
        bike.goOutOfRange();
        Button retry = main.findViewById(R.id.bRetryConnection);
        TextView state = main.findViewById(R.id.tvConnectionState);
        // Four failed connections: the help dialog may only show after the fourth, and retry is
        // pressed after each of the first three.
        for (int failures = 0; failures < 4; failures++) {
            // Up to 200 virtual seconds for each attempt to fail and the retry button to appear.
            for (int s = 0; s < 200 && retry.getVisibility() != View.VISIBLE; s++) {
                BikeStandIn.letTimePass(rxTime, 1);
            }
            assertEquals(main.getString(R.string.text_connection_failed), state.getText().toString());
            assertEquals(failures == 3, ShadowDialog.getLatestDialog() != null);
            if (failures < 3) {
                retry.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(main.getString(R.string.retry_help_dialog),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // The help dialog's OK opens the help link.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.connect_help_url), link.getDataString());

        // Up to 400 virtual seconds. The bike comes back at second 60, and retry is pressed
        // whenever it shows.
        for (int s = 0; s < 400 && !bike.isConnected(); s++) {
            if (s == 60) { // the person walks back after a minute
                bike.putInRange();
            }
            if (retry.getVisibility() == View.VISIBLE) {
                retry.performClick();
            }
            BikeStandIn.letTimePass(rxTime, 1);
        }
        // Five more virtual seconds let the state text follow the connection.
        BikeStandIn.letTimePass(rxTime, 5);
        assertEquals(main.getString(R.string.text_connected), state.getText().toString());
    }

    @Test
    public void enableBluetoothTurnsTheRadioOn() throws Exception {
        openMainScreen("radio@example.com", CHIP_A);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The app learns that the radio is off through this broadcast.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bEnableBluetooth).getVisibility());
        click(R.id.bEnableBluetooth);
        // Clicking enable must turn the adapter on.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void refusedReloginReturnsToTheWelcomeScreen() throws Exception {
        openMainScreen("refused@example.com", CHIP_A);
        // The stored password no longer matches the registered one, so a login with the stored
        // credentials is refused.
        new UserPersistentStorage_(app).edit().password().put("changed elsewhere").apply();
        // The dashboard asks for the bike's cloud data with the new (expired) session.
        SessionModel_.getInstance_(app).setData(new Gson().fromJson("{\"sessionId\":\"expired\"}", Session.class));
        await(main::isFinishing);
        // Finishing the main screen starts the welcome screen.
        assertEquals(WelcomeActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Pair vehicle: the nearby bike is listed, tapped and paired. */
    private void pairTheNearbyBike() throws Exception {
        click(R.id.bPairVehicle);
        ViewGroup devices = main.findViewById(R.id.llDevices);
        // Up to 12 virtual seconds for the scan to list a device; the first device is then tapped.
        for (int s = 0; s < 12 && devices.getChildCount() == 0; s++) {
            BikeStandIn.letTimePass(rxTime, 1);
        }
        devices.getChildAt(0).performClick();
        // Pairing is done once the user's vehicle is loaded.
        await(UserVehicleModel_.getInstance_(app)::isDataAvailable);
    }

    @Test
    public void userWithoutVehiclePairsTheNearbyBike() throws Exception {
        // Only chip B is in range, and the user is registered without a vehicle.
        bikeInRange(CHIP_B);
        openMainScreen("newcomer@example.com", null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bPairVehicle).getVisibility());

        // Offline, only a notice.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network and the connectivity broadcast sent, tapping pair only shows a
        // toast and opens no device list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.bPairVehicle);
        assertEquals(main.getString(R.string.text_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(null, main.findViewById(R.id.llDevices));

        // The saved network is restored and announced the same way.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        pairTheNearbyBike();
        assertEquals(CHIP_B, UserModel_.getInstance_(app).getData().getVehicle().getChipId());
        // Four virtual seconds later the device list is gone and the pair button is hidden.
        BikeStandIn.letTimePass(rxTime, 4);
        assertEquals(null, main.findViewById(R.id.llDevices));
        assertEquals(View.GONE, main.findViewById(R.id.bPairVehicle).getVisibility());
    }

    @Test
    public void leavingThePairingRightAfterItCompletesIsSafe() throws Exception {
        bikeInRange(CHIP_B);
        openMainScreen("hasty@example.com", null);
        pairTheNearbyBike();
        // Back is pressed right after pairing; after the next four virtual seconds the pair button
        // must still be hidden.
        main.onBackPressed();
        BikeStandIn.letTimePass(rxTime, 4);
        assertEquals(View.GONE, main.findViewById(R.id.bPairVehicle).getVisibility());
    }
}
