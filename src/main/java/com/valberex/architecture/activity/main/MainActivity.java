package com.valberex.architecture.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.tripdetail.TripDetailActivity_;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;
import com.valberex.architecture.component.menu.fragment.TopMenuFragment;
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
import com.valberex.architecture.service.TripRecordingViewService_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/**
 * The main screen of a logged-in user. When the user is gone (logged out, or a refused re-login),
 * it returns to the welcome screen.
 */
@SuppressLint("Registered")
@EActivity
public class MainActivity extends BaseActivity {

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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void bindModels() {
        bind(userModel, userBinder);
        bind(tripRecordingStateModel, tripRecordingBinder);
    }

    // Trip recording: the control switches the recording state, and the state starts or stops the
    // recording service. A trip's detail opens for the messageDetailUrl this screen was opened with.
    private final ObservableListener tripRecordingBinder = () -> {
        boolean recording = tripRecordingStateModel.getData();
        ((TextView) findViewById(R.id.bTripRecording)).setText(recording ? R.string.btn_stop_trip : R.string.btn_start_trip);
        if (recording) {
            TripRecordingViewService_.intent(this).start();
        } else {
            TripRecordingViewService_.intent(this).stop();
        }
    };

    @Override
    protected void afterViews() {
        super.afterViews();
        findViewById(R.id.bTripRecording).setOnClickListener(v -> tripRecordingStateModel.setData(!tripRecordingStateModel.getData()));
        if (messageDetailUrl != null) {
            TripDetailActivity_.intent(this).tripDetailUrl(messageDetailUrl).start();
        }
    }
}
