/*
 * Runs the firmware update flow end to end against a local backend and a simulated bike. The
 * @Before logs in through the welcome screen with a bike whose chip ID was registered to the
 * rider, then opens the main screen. Each test waits for the update notice, confirms it to reach
 * the update screen and follows the flashing of the modules. Virtual Rx time moves forward through
 * letTimePass and through until, which also sleeps briefly and drains the main looper so backend
 * replies arriving on other threads are handled. The main checks are the bike's recorded updates
 * and the count of DfuService starts.
 */
package com.valberex.architecture.activity.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.dfu.service.DfuService;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel_;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;
import com.valberex.architecture.stubs.TestHost;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import host.AppTestRunner;
import io.reactivex.schedulers.TestScheduler;
import standin.BackendServer;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowServiceBindingContext.class)
public class FirmwareUpdateTest {

    /**
     * A class rule, so one backend serves every test of the class.
     */
    @ClassRule
    public static final ExternalResource backend = BackendServer.running();

    /**
     * Checksum of the STM 200612 image as the backend computes it. Each update run starts by
     * writing it, which appears in bike.updates as "checksum " followed by this value.
     */
    private static final String STM_CHECKSUM = BackendServer.checksum(BackendServer.firmwareImage("STM", "200612"));

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The scheduler returned by TestHost.phoneOn; moving it forward runs the app's timed work
     * without real waiting.
     */
    private TestScheduler rxTime;
    private BikeStandIn bike;
    private MainActivity_ main;
    /**
     * Kept so a test can take the update screen through its lifecycle.
     */
    private ActivityController<DfuActivity_> updateScreen;

    /** A rider whose bike runs older firmware than the catalogue's logs in next to it; the main screen shows its data. */
    @Before
    public void logInNextToTheBike() throws Exception {
        rxTime = TestHost.phoneOn();
        // The six ID bytes, read as hex, give the chip ID registered below, which ties this bike
        // to the rider.
        bike = new BikeStandIn("AA:BB:CC:DD:EE:10", "Ampler Curt", new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}, new byte[20]);
        // Older than the catalogue's STM 200612, so an update is announced.
        bike.firmwareRevision = "180301";
        bike.putInRange();
        // The rider is registered directly over HTTP before the app starts; reading the response
        // code sends the request and waits for the reply.
        HttpURLConnection register = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/register").openConnection();
        register.setRequestMethod("POST");
        register.setDoOutput(true);
        register.getOutputStream().write("{\"email\":\"rider@example.com\",\"password\":\"secret\",\"vehicle\":{\"chipId\":\"0a1b2c3d4e5f\"}}".getBytes(StandardCharsets.UTF_8));
        register.getResponseCode();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        // Login is pressed only once the API context has loaded.
        TestHost.await(UserApiContextModel_.getInstance_(app)::isDataAvailable);
        welcome.findViewById(R.id.bLogin).performClick();
        // Lets the first click's fragment change finish so the form can be found.
        shadowOf(Looper.getMainLooper()).idle();
        View form = welcome.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        ((EditText) form.findViewById(R.id.etEmail)).setText("rider@example.com");
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret");
        form.findViewById(R.id.bLogin).performClick();
        // A successful login finishes the welcome screen; the main screen is built only after the
        // rider's vehicle is loaded.
        TestHost.await(welcome::isFinishing);
        TestHost.await(UserVehicleModel_.getInstance_(app)::isDataAvailable);

        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        VehicleDataModelHandler_.getInstance_(app).get(Metric.speed).addListener(() -> { });
    }

    /** Lets the seconds pass until the condition holds; the backend's replies come in meanwhile. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds, each made of one virtual second, 20 ms of real time and a drained
        // main looper. The final assert fails with "timed out".
        for (int second = 0; second < 600 && !condition.getAsBoolean(); second++) {
            BikeStandIn.letTimePass(rxTime, 1);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private AlertDialog awaitNotice() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() != null);
        // The newest dialog must be the update notice, checked by its message text.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_vehicle_update_available_notification), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        return notice;
    }

    /** The notice's OK opens the update screen for the update it announced. */
    private DfuActivity_ openUpdateScreen() throws InterruptedException {
        awaitNotice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Earlier starts of the main screen are skipped to reach the update screen's intent.
        while (next.getComponent().getClassName().equals(MainActivity_.class.getName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(DfuActivity_.class.getName(), next.getComponent().getClassName());
        // Built from that intent so the update screen receives the extras the notice passed.
        updateScreen = Robolectric.buildActivity(DfuActivity_.class, next).setup();
        return updateScreen.get();
    }

    private String dialogTitle() {
        // The title view id comes from the AppCompat alert dialog layout.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private long dfuStarts() {
        // Counts every start of DfuService since the test began, so retries and later modules add
        // to it.
        return shadowOf(app).getAllStartedServices().stream().filter(started -> started.getComponent().getClassName().equals(DfuService.class.getName())).count();
    }

    private boolean appServiceBound() {
        // The shadow installed by @Config records which services the base context has bound.
        return ((ShadowServiceBindingContext) Shadow.extract(app.getBaseContext())).isBound(BluetoothConnectionServiceImpl_.class);
    }

    @Test
    public void aBikeBehindTheCatalogueIsAnnouncedOnce() throws Exception {
        awaitNotice();
        // A zero voltage resets the link; the versions are read again, now with a newer bootloader:
        // still behind, and no second notice.
        bike.bootloaderVersion = 4;
        // Zero voltage for one virtual second, then 360 again. The real sleep gives other threads
        // time before two more virtual seconds pass.
        bike.voltage = 0;
        BikeStandIn.letTimePass(rxTime, 1);
        bike.voltage = 360;
        Thread.sleep(3500);
        BikeStandIn.letTimePass(rxTime, 2);
        assertFalse(bike.isConnected());
        VehicleUpdateInfoModel_ update = VehicleUpdateInfoModel_.getInstance_(app);
        // Waits until the update order is again STM then BLE; across the whole test exactly one
        // dialog may have been shown.
        until(() -> Arrays.asList("STM", "BLE").equals(update.getData().getUpdateOrder()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theUpdateScreenShowsTheFirmwareAndItsSize() throws Exception {
        DfuActivity_ screen = openUpdateScreen();
        assertEquals("Ampler Curt", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
        // The shown name is the firmware type and version followed by .zip.
        assertEquals("STM-200612.zip", ((TextView) screen.findViewById(R.id.tvFirmware)).getText().toString());
        // The same file is downloaded here to learn the size the screen should show.
        int size = new URL("http://127.0.0.1:" + BackendServer.PORT + "/firmware/STM-200612.zip").openConnection().getInputStream().readAllBytes().length;
        TextView tvSize = screen.findViewById(R.id.tvSize);
        // The size is filled in later, so the test waits for it.
        TestHost.await(() -> tvSize.getText().length() > 0);
        assertEquals(size + " bytes", tvSize.getText().toString());
    }

    @Test
    public void updateFlashesEachModuleInTurnAndEndsInSuccess() throws Exception {
        DfuActivity_ screen = openUpdateScreen();
        screen.findViewById(R.id.bUpdate).performClick();
        TextView progress = screen.findViewById(R.id.tvProgress);
        // At 60 %, only the checksum has been written and exactly one DFU start has happened.
        until(() -> "60 %".contentEquals(progress.getText()));
        assertEquals(Arrays.asList("checksum " + STM_CHECKSUM), bike.updates);
        assertEquals(1, dfuStarts());

        // Three DFU starts in all, one per module, must happen before the closing dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && dfuStarts() == 3);
        until(() -> app.getString(R.string.text_vehicle_update_successful).equals(dialogTitle()));
        // Expected order: the checksum, then STM 200612, BLE 200601 and NRFBL 4.
        assertEquals(Arrays.asList("checksum " + STM_CHECKSUM, "STM 200612", "BLE 200601", "NRFBL 4"), bike.updates);
    }

    @Test
    public void aFailedUpdateIsRetriedOnceThenReported() throws Exception {
        // Two failures cover the first attempt and its one retry. The update is then reported as
        // failed after two DFU starts, with only the checksum recorded.
        bike.failingUpdates = 2;
        DfuActivity_ screen = openUpdateScreen();
        screen.findViewById(R.id.bUpdate).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && app.getString(R.string.text_update_failed).equals(dialogTitle()));
        assertEquals(2, dfuStarts());
        assertEquals(Arrays.asList("checksum " + STM_CHECKSUM), bike.updates);
    }

    @Test
    public void eachModuleThatFailsOnceIsRetriedItself() throws Exception {
        bike.failingUpdates = 1;
        DfuActivity_ screen = openUpdateScreen();
        screen.findViewById(R.id.bUpdate).performClick();
        until(() -> bike.updates.contains("STM 200612"));
        // Set again once STM is done, so the next module also fails once; the full list then shows
        // that each module was retried on its own.
        bike.failingUpdates = 1;
        until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.text_vehicle_update_successful), dialogTitle());
        assertEquals(Arrays.asList("checksum " + STM_CHECKSUM, "STM 200612", "BLE 200601", "NRFBL 4"), bike.updates);
    }

    @Test
    public void leavingWhileTheChecksumIsWrittenShowsNoDialogLater() throws Exception {
        DfuActivity_ screen = openUpdateScreen();
        // The bike stops answering, so the update stays at the checksum. The screen is destroyed
        // two virtual seconds in, and the next 12 seconds must add no dialog.
        bike.answersConnections = false;
        screen.findViewById(R.id.bUpdate).performClick();
        BikeStandIn.letTimePass(rxTime, 2);
        updateScreen.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        BikeStandIn.letTimePass(rxTime, 12);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theAppsBluetoothServiceStaysUnboundWhileAModuleIsUpdated() throws Exception {
        DfuActivity_ screen = openUpdateScreen();
        // The service is bound while the update screen is shown, and must stay unbound from the
        // first DFU start through the next 12 virtual seconds.
        assertTrue(appServiceBound());
        screen.findViewById(R.id.bUpdate).performClick();
        until(() -> dfuStarts() == 1);
        for (int second = 0; second < 12; second++) {
            assertFalse(appServiceBound());
            BikeStandIn.letTimePass(rxTime, 1);
        }
        // After those 12 seconds, only the checksum and STM are recorded.
        assertEquals(Arrays.asList("checksum " + STM_CHECKSUM, "STM 200612"), bike.updates);
        // Ten seconds after the module is done the app connects again to read the new versions.
        until(this::appServiceBound);
    }
}
