package com.valberex.architecture.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;
import com.valberex.architecture.component.map.fragment.MapFragmentListener;
import com.valberex.architecture.component.menu.fragment.TopMenuFragment;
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
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.user.ValberexUserComponent;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * The main screen of a logged-in user. When the user is gone (logged out, or a refused re-login),
 * it returns to the welcome screen.
 */
@SuppressLint("Registered")
@EActivity
public class MainActivity extends BaseActivity implements NavigationInfoFragmentListener, MapFragmentListener {

    @Bean
    UserModel userModel;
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

    @Extra
    String messageDetailUrl;

    @ViewById
    SlidingUpPanelLayout slidingUpPanelLayout;

    @ViewById
    MainActivityDrawer drawerLayout;

    @FragmentById
    TopMenuFragment topMenuViewFragment;

    /**
     * Without a user there is nothing to show here: back to the welcome screen.
     */
    private final ObservableListener userBinder = () -> {
        if (!userModel.isDataAvailable() && !isFinishing()) {
            WelcomeActivity_.intent(this).start();
            finish();
        }
    };

    @AfterInject
    void afterInject() {
        // A refused re-login logs the user out, which userBinder turns into the welcome screen.
        valberexUserComponent.setReauthenticationFailedHandler(() -> userModel.setData(null));
        apiKeyModel.setData(getString(R.string.elevation_api_key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showMapViewFragment();
    }

    // Map and navigation
    private static final String MAP_VIEW_FRAGMENT_TAG = "com.valberex.architecture.activity.main.MainActivity.MAP_VIEW_FRAGMENT_TAG";
    private static final String NAVIGATION_INFO_FRAGMENT_TAG = "com.valberex.architecture.activity.main.MainActivity.NAVIGATION_INFO_FRAGMENT_TAG";

    private void showMapViewFragment() {
        if (getSupportFragmentManager().findFragmentByTag(MAP_VIEW_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mainContentHolder, MapViewFragment_.builder().build(), MAP_VIEW_FRAGMENT_TAG).commitNow();
        }
    }

    @Override
    public void showNavigationInfoFragment(LatLng destination) {
        hideNavigationInfoFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.navigationInfoHolder, NavigationInfoViewFragment_.builder().destinationLatLng(destination).build(), NAVIGATION_INFO_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void hideNavigationInfoFragment() {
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
        bind(userModel, userBinder);
    }
}
