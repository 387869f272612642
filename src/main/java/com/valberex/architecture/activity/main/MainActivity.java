/*
 * Runs the logged-in main screen: it puts the map and, once a user exists, the vehicle dashboard
 * into the content holder, and shows settings, vehicle settings, the Bluetooth device list and
 * pairing as tagged overlays. Model state comes in through the listeners bound in bindModels. They
 * send the user to the welcome screen when neither user nor session remains, keep the screen on
 * according to the display setting, apply the user's language, and start or stop the
 * trip-recording service. Callbacks from the map, navigation panel, menu and vehicle fragments
 * drive the rest. The map fragment is committed synchronously in onCreate, so later calls such as
 * setRoutes can find it by tag.
 */
package com.valberex.architecture.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.activity.tripdetail.TripDetailActivity_;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragmentListener;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;
import com.valberex.architecture.component.map.fragment.MapFragmentListener;
import com.valberex.architecture.component.menu.fragment.TopMenuFragment;
import com.valberex.architecture.component.menu.fragment.TopMenuFragmentListener;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoFragmentListener;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.fragment.BaseViewFragment;
import com.valberex.architecture.fragment.MapViewFragment;
import com.valberex.architecture.fragment.MapViewFragment_;
import com.valberex.architecture.fragment.NavigationInfoViewFragment_;
import com.valberex.architecture.service.NavigationViewService_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.user.ValberexUserComponent;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.fragment.BaseViewFragment;
import com.valberex.architecture.fragment.SettingsViewFragment_;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataFragmentListener;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragmentListener;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingsFeatureFragmentListener;
import com.valberex.architecture.fragment.BluetoothDeviceListViewFragment_;
import com.valberex.architecture.fragment.VehiclePairingViewFragment_;
import com.valberex.architecture.service.TripRecordingViewService_;
import com.valberex.architecture.settings.AmplerVehicleSettingsFeatureFragment_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;
import java.util.List;

/**
 * The main screen of a logged-in user. When the user is gone (logged out, or a refused re-login),
 * it returns to the welcome screen.
 */
@SuppressLint("Registered")
@EActivity
public class MainActivity extends BaseActivity implements TopMenuFragmentListener,
        VehicleDataFragmentListener, VehicleSettingsFeatureFragmentListener,
        BluetoothDeviceListFragmentListener, VehiclePairingFragmentListener,
        NavigationInfoFragmentListener, MapFragmentListener {

    private static final String SETTINGS_FRAGMENT_TAG = "com.valberex.architecture.activity.main.MainActivity.SETTINGS_FRAGMENT_TAG";

    /**
     * One-shot listener for the Strava redirect while the profile links Strava; cleared once used.
     */
    public StravaHelper.StravaRedirectIntentListener redirectListener;

    @Bean
    UserModel userModel;
    @Bean
    SessionModel sessionModel;
    @Bean
    NavigationStateModel navigationStateModel;
    @Bean
    TripRecordingStateModel tripRecordingStateModel;
    @Bean
    UserLanguageModel userLanguageModel;
    @Bean
    DashFragmentAnimator dashFragmentAnimator;
    @Bean
    OverlayFragmentManager overlayFragmentManager;
    @Bean
    ValberexUserComponent valberexUserComponent;
    @Bean
    ScreenTimeoutSettingStateModel screenTimeoutSettingStateModel;
    @Bean
    UserVehicleModel userVehicleModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;
    @Bean
    ApiKeyModel apiKeyModel;

    /**
     * Optional extra; when it is set, afterViews opens the trip detail for it.
     */
    @Extra
    String messageDetailUrl;

    @ViewById
    SlidingUpPanelLayout slidingUpPanelLayout;

    @ViewById
    MainActivityDrawer drawerLayout;

    @FragmentById
    TopMenuFragment topMenuViewFragment;

    /**
     * Without a user, and without a session whose user is still loading, there is nothing to show
     * here: back to the welcome screen.
     */
    private final ObservableListener userBinder = () -> {
        // The dashboard appears as soon as a user exists; showDash does nothing when it is already
        // added.
        if (userModel.isDataAvailable()) {
            dashFragmentAnimator.showDash();
        } else if (!sessionModel.isDataAvailable() && !isFinishing()) {
            WelcomeActivity_.intent(this).start();
            finish();
        }
    };

    /**
     * The screen stays on as the display setting says: always, or while navigating or recording.
     */
    private final ObservableListener keepScreenOnBinder = () -> {
        switch (screenTimeoutSettingStateModel.getData()) {
            case ALWAYS:
                keepScreenOn(true);
                break;
            case WHILE_NAVIGATING_OR_RECORDING:
                // With this setting, starting a recording turns the flag on, and it stays on until
                // both navigation and recording are off.
                keepScreenOn(navigationStateModel.getData() || tripRecordingStateModel.getData());
                break;
            // Any other setting value clears the flag.
            default:
                keepScreenOn(false);
        }
    };

    /**
     * The user's language, once chosen, is the one the screens are shown in.
     */
    private final ObservableListener languageBinder = () -> {
        // Compares language codes, e.g. "de" against the current "en", and updates only when they
        // differ, so repeated notifications for the same language do nothing.
        if (userLanguageModel.isDataAvailable() && !userLanguageModel.getData().equals(getResources().getConfiguration().locale.getLanguage())) {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(new Locale(userLanguageModel.getData()));
            // Changes this activity's resources in place; text already on screen is not reloaded
            // by this step.
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    };

    private void keepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @AfterInject
    void afterInject() {
        // A refused re-login logs the user out, which userBinder turns into the welcome screen.
        valberexUserComponent.setReauthenticationFailedHandler(() -> {
            // The session is cleared before the user, so by the time the user is gone there is no
            // session either and userBinder's waiting case cannot apply.
            sessionModel.setData(null);
            userModel.setData(null);
        });
        // The elevation key from the app's resources is stored in the shared model for other
        // components to read.
        apiKeyModel.setData(getString(R.string.elevation_api_key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs after setContentView, so the content holder already exists.
        showMapViewFragment();
    }

    // Map and navigation
    private static final String MAP_VIEW_FRAGMENT_TAG = "com.valberex.architecture.activity.main.MainActivity.MAP_VIEW_FRAGMENT_TAG";
    private static final String NAVIGATION_INFO_FRAGMENT_TAG = "com.valberex.architecture.activity.main.MainActivity.NAVIGATION_INFO_FRAGMENT_TAG";

    private void showMapViewFragment() {
        // Skipped when the fragment manager has already restored the map after a recreation, which
        // avoids a second map. commitNow adds it before onCreate returns, so lookups by tag work
        // at once.
        if (getSupportFragmentManager().findFragmentByTag(MAP_VIEW_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mainContentHolder, MapViewFragment_.builder().build(), MAP_VIEW_FRAGMENT_TAG).commitNow();
        }
    }

    @Override
    public void showNavigationInfoFragment(LatLng destination) {
        // Any earlier panel is removed first, so a new destination replaces it instead of
        // stacking; the two transactions run in the order they were committed.
        hideNavigationInfoFragment();
        // commitAllowingStateLoss lets the panel be added after state is saved instead of
        // throwing; in that case the panel is not restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.navigationInfoHolder, NavigationInfoViewFragment_.builder().destinationLatLng(destination).build(), NAVIGATION_INFO_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void hideNavigationInfoFragment() {
        // Looks the panel up by tag, so hiding when none is shown does nothing.
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(NAVIGATION_INFO_FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRouteCalculationComplete() {
        // The panel shows the outcome itself.
    }

    @Override
    public void onNavigationStarted() {
        NavigationViewService_.intent(this).start();
    }

    @Override
    public void onStopNavigationRequested() {
        // The navigation service is stopped and the route panel removed together.
        NavigationViewService_.intent(this).stop();
        hideNavigationInfoFragment();
    }

    /**
     * The offered routes, drawn by the map when one is highlighted.
     */
    public void setRoutes(List<RouteDetails> routes) {
        ((MapViewFragment) getSupportFragmentManager().findFragmentByTag(MAP_VIEW_FRAGMENT_TAG)).getMapFragment().setRoutes(routes);
    }

    /**
     * The screen's view fragments handle Back first (during a navigation the route panel asks
     * whether to stop).
     */
    @Override
    public void onBackPressed() {
        // Fragments are asked in the manager's order, and the first BaseViewFragment that returns
        // true consumes Back. Only if none does, the default handling runs, such as finishing the
        // activity.
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseViewFragment && ((BaseViewFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
    // End map and navigation

    @Override
    protected void bindModels() {
        // Listening to both models re-evaluates userBinder on a change in either, e.g. a session
        // that arrives before its user.
        bind(new Observable[]{userModel, sessionModel}, userBinder);
        bind(tripRecordingStateModel, tripRecordingBinder);
        // The screen flag depends on all three models, so a change in any of them recomputes it.
        bind(new Observable[]{screenTimeoutSettingStateModel, navigationStateModel, tripRecordingStateModel}, keepScreenOnBinder);
        bind(userLanguageModel, languageBinder);
    }

    @Override
    public void onSettingsRequested() {
        // The drawer is closed first so the overlay is not hidden behind it.
        drawerLayout.closeDrawers();
        overlayFragmentManager.show(SettingsViewFragment_.builder().build(), SETTINGS_FRAGMENT_TAG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with a data URI reach the listener, and it is cleared after the first one,
        // so later links are ignored until a new listener is set.
        if (redirectListener != null && intent.getData() != null) {
            redirectListener.redirectReceived(intent.getData());
            redirectListener = null;
        }
    }

    // Vehicle dashboard, vehicle settings and pairing a vehicle from the main screen

    private static final String FRAGMENT_TAG_VEHICLE_SETTINGS = "com.valberex.architecture.activity.main.FRAGMENT_TAG_VEHICLE_SETTINGS";
    private static final String FRAGMENT_TAG_DEVICES = "com.valberex.architecture.activity.main.FRAGMENT_TAG_DEVICES";
    private static final String FRAGMENT_TAG_PAIRING = "com.valberex.architecture.activity.main.FRAGMENT_TAG_PAIRING";

    @Override
    protected void afterViews() {
        super.afterViews();
        // A user already present at view time shows the dashboard at once, without waiting for
        // userBinder.
        if (userModel.isDataAvailable()) {
            dashFragmentAnimator.showDash();
        }
        // Toggles the shared recording state; tripRecordingBinder reacts to the change, relabels
        // the button and starts or stops the service.
        findViewById(R.id.bTripRecording).setOnClickListener(v -> tripRecordingStateModel.setData(!tripRecordingStateModel.getData()));
        if (messageDetailUrl != null) {
            // The trip detail for the extra opens on top of this screen.
            TripDetailActivity_.intent(this).tripDetailUrl(messageDetailUrl).start();
        }
    }

    // Trip recording: the control switches the recording state, and the state starts or stops the
    // recording service. A trip's detail opens for the messageDetailUrl this screen was opened with.
    private Boolean recordingServiceRequested = false;

    /**
     * recordingServiceRequested starts at false, so a first notification with recording off only
     * sets the label and sends no stop. A sequence of off, on, on, off gives exactly one start and
     * one stop.
     */
    private final ObservableListener tripRecordingBinder = () -> {
        boolean recording = tripRecordingStateModel.getData();
        ((TextView) findViewById(R.id.bTripRecording)).setText(recording ? R.string.btn_stop_trip : R.string.btn_start_trip);
        // The service is started or stopped when the state changes, not on every resume.
        if (Boolean.valueOf(recording).equals(recordingServiceRequested)) {
            return;
        }
        recordingServiceRequested = recording;
        if (recording) {
            TripRecordingViewService_.intent(this).start();
        } else {
            TripRecordingViewService_.intent(this).stop();
        }
    };

    @Override
    public void onVehicleSettingsRequested() {
        // The drawer closes first, as for settings.
        drawerLayout.closeDrawers();
        overlayFragmentManager.show(AmplerVehicleSettingsFeatureFragment_.builder().build(), FRAGMENT_TAG_VEHICLE_SETTINGS);
    }

    @Override
    public void onPairVehicleClicked() {
        overlayFragmentManager.show(BluetoothDeviceListViewFragment_.builder().build(), FRAGMENT_TAG_DEVICES);
    }

    @Override
    public void onNearbyBluetoothDeviceSelected(ValberexBluetoothDevice device) {
        // The pairing view gets the chip id plus the Bluetooth name and address of the selected
        // device.
        overlayFragmentManager.show(VehiclePairingViewFragment_.builder().chipId(device.getChipId())
                .bluetoothName(device.getBluetoothDevice().getName())
                .address(device.getBluetoothDevice().getAddress()).build(), FRAGMENT_TAG_PAIRING);
    }

    @Override
    public void onVehiclePairingComplete(String chipId) {
        // The chip id of the paired vehicle is passed to the user component's pair request.
        valberexUserComponent.doPairVehicleRequest(chipId);
    }

    @Override
    public void onContinueVehiclePairingClicked(String chipId) {
        // Continuing hides the device list overlay.
        overlayFragmentManager.hide(FRAGMENT_TAG_DEVICES);
    }

    @Override
    public void onVehiclePairingFailed() {
        // On failure only the pairing overlay goes away, leaving the device list, if still shown,
        // to pick again.
        overlayFragmentManager.hide(FRAGMENT_TAG_PAIRING);
    }
}
