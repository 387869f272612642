/*
 * Entry screen for signing in or registering. It builds WelcomeActivityView, checks fine-location
 * permission first, and then adds LoginViewFragment or RegisteringFlowViewFragment to
 * fragmentContainer on the back stack. Callbacks from nested screens (device list, vehicle
 * pairing, registration, password recovery) arrive here and are passed to the fragment found by
 * its tag. The registration token lives in a field and in the saved state, so the
 * permission-result path can still use it. Finishing login or registration closes this activity
 * and starts MainActivity_, and an empty back stack animates the logo and buttons back.
 */
package com.valberex.architecture.activity.welcome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragmentListener;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryFragmentListener;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.component.user.fragment.RegisterParams;
import com.valberex.architecture.component.user.fragment.UserRegisteringFragmentListener;
import com.valberex.architecture.component.user.login.InitialLoginHandler;
import com.valberex.architecture.component.user.login.fragment.LoginFragmentListener;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragmentListener;
import com.valberex.architecture.fragment.BaseViewFragment;
import com.valberex.architecture.fragment.LoginViewFragment;
import com.valberex.architecture.fragment.LoginViewFragment_;
import com.valberex.architecture.fragment.RegisteringFlowViewFragment;
import com.valberex.architecture.fragment.RegisteringFlowViewFragment_;

import java.util.Objects;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
@SuppressLint("Registered")
public class WelcomeActivity
        extends BaseActivity
        implements WelcomeActivityViewListener,
        FragmentManager.OnBackStackChangedListener,
        BluetoothDeviceListFragmentListener,
        VehiclePairingFragmentListener,
        LoginFragmentListener,
        UserRegisteringFragmentListener,
        UserPasswordRecoveryFragmentListener,
        AlreadyRegisteredNotificationListener {

    /**
     * Used once only: onNewIntent hands the first intent that carries data to it and then clears
     * it, so it must be set again for each redirect.
     */
    public StravaHelper.StravaRedirectIntentListener redirectListener;

    private static final String FRAGMENT_TAG_LOGIN = "com.valberex.architecture.activity.FRAGMENT_TAG_LOGIN";
    private static final String FRAGMENT_TAG_REGISTER = "com.valberex.architecture.activity.FRAGMENT_TAG_REGISTER";

    /**
     * Tells onRequestPermissionsResult which fragment to open once the permission is granted.
     */
    private static final int PERMISSION_REQUEST_FOR_LOGIN = 1;
    private static final int PERMISSION_REQUEST_FOR_REGISTERING = 2;

    private WelcomeActivityView view;
    /**
     * The token is kept, also in the saved state, so it is still available when the permission
     * result arrives later.
     */
    private String token;
    private static final String STATE_TOKEN = "com.valberex.architecture.activity.welcome.STATE_TOKEN";

    @Bean
    NetworkStateModel networkStateModel;

    @Bean
    InitialLoginHandler initialLoginHandler;

    @Override
    protected void bindModels() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored token lets a permission result that arrives after recreation still open
        // registration with it.
        if (savedInstanceState != null) {
            token = savedInstanceState.getString(STATE_TOKEN);
        }

        view = WelcomeActivityView_.build(this, this);
        setContentView(view);
        // Lets onBackStackChanged bring back the welcome layout when the last fragment is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TOKEN, token);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result, which comes when the request is interrupted, counts as a denial. Only
        // the first entry is checked because one permission is asked for. Any code other than the
        // login code opens registration, and a denial shows a dialog whose button closes the
        // activity.
        if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            // permission granted
            if (requestCode == PERMISSION_REQUEST_FOR_LOGIN) {
                showLoginFragment(null);
            } else {
                // Uses the field, not a parameter, because the token was stored before the
                // permission request began.
                showRegisteringFragment(token);
            }
        } else {
            // permission denied
            view.showPermissionNotGrantedDialog((dialog, which) -> finish());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without data are ignored and leave the listener in place.
        if (redirectListener != null && intent.getData() != null) {
            redirectListener.redirectReceived(intent.getData());
            redirectListener = null;
        }
    }

    @Override
    public void onLoginFragmentRequested() {
        // When the permission is already granted the login opens at once; otherwise the flow
        // continues in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showLoginFragment(null);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FOR_LOGIN);
        }
    }

    @Override
    public void onRegisteringFragmentRequested(String token) {
        // Stored before the permission check, since the grant comes back later in a separate
        // callback.
        this.token = token;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showRegisteringFragment(token);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FOR_REGISTERING);
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel event is logged on every back press, including ones a fragment consumes.
        Utils.logEvent(FirebaseConstants.EVENT_REG_CANCELLED, null);

        // The first BaseViewFragment whose onBackPressed returns true consumes the press; the
        // others are not asked.
        if (getSupportFragmentManager() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseViewFragment) {
                    if (((BaseViewFragment) fragment).onBackPressed()) {
                        return;
                    }
                }
            }
        }

        // If no fragment consumed the press, the default pops the top back-stack entry, or
        // finishes the activity when the stack is empty.
        super.onBackPressed();
    }

    @Override
    public void showAlreadyRegisteredNotification(RegisterParams registerParams) {
        // The positive button hands off to handleAlreadyRegistered; the cancel button only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.err_user_exists)
                .setPositiveButton(R.string.btn_log_in, (dialog, which) -> handleAlreadyRegistered(registerParams))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void handleAlreadyRegistered(RegisterParams registerParams) {
        // Any type other than these three falls through and does nothing.
        switch (registerParams.type()) {
            case EMAIL:
            case STRAVA:
                // Back is run first to pop the registering fragment, unless a fragment consumes
                // it, and then login opens prefilled with the same credentials.
                onBackPressed();
                showLoginFragment(registerParams);
                break;
            case FACEBOOK:
                // Facebook users are logged in directly; success leads to onLoginComplete, while a
                // failure is only logged and the user stays on this screen.
                initialLoginHandler.login(registerParams, new InitialLoginHandler.InitialLoginListener() {
                    @Override
                    public void onLoginComplete() {
                        WelcomeActivity.this.onLoginComplete();
                    }

                    @Override
                    public void onLoginFailed(RequestError requestError) {
                        Utils.loge("onLoginFailed " + requestError.getStatusCode() + " : " + requestError.getMessage());
                    }
                });
                break;
        }
    }

    private void showLoginFragment(@Nullable RegisterParams registerParams) {
        view.hideButtons();
        // With null params the login form starts empty; otherwise the email and password fields
        // are prefilled from the registration attempt.
        LoginViewFragment fragment = registerParams == null
                ? LoginViewFragment_.builder().build()
                : LoginViewFragment_.builder().prefillEmail(registerParams.getUsername()).prefillPass(registerParams.getPassword()).build();
        // The fragment is added rather than replaced and put on the back stack, so back removes it
        // and onBackStackChanged restores the welcome view; the pop animations mirror the entry
        // ones.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_down, R.anim.slide_out_to_down, R.anim.slide_in_from_down, R.anim.slide_out_to_down)
                .add(R.id.fragmentContainer, fragment, FRAGMENT_TAG_LOGIN)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    private void showRegisteringFragment(String token) {
        view.hideButtons();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_down, R.anim.slide_out_to_down, R.anim.slide_in_from_down, R.anim.slide_out_to_down)
                .add(R.id.fragmentContainer, RegisteringFlowViewFragment_.builder().token(token).build(), FRAGMENT_TAG_REGISTER)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackStackChanged() {
        // Runs only once every stacked fragment has been popped, i.e. the count is 0.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            view.animateLogoToOriginalPosition(getResources().getInteger(android.R.integer.config_longAnimTime));
            view.showButtons(getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    }

    public void startLogoAnimation(View targetView) {
        startLogoAnimation(targetView, 0);
    }

    /**
     * Needs a fragment with a created view in fragmentContainer, otherwise requireNonNull throws.
     * The animation waits for the next layout pass so that targetView has its final position.
     */
    public void startLogoAnimation(View targetView, int bottomMargin) {
        View view = Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getView();
        Objects.requireNonNull(view).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the animation runs only on the first layout
                // pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // WelcomeActivity.this.view is used because the local variable view hides the
                // field.
                WelcomeActivity.this.view.animateLogoToPosition(targetView, getResources().getInteger(android.R.integer.config_longAnimTime), bottomMargin);
            }
        });
    }

    // Bluetooth device list fragment listener

    @Override
    public void onNearbyBluetoothDeviceSelected(ValberexBluetoothDevice device) {
        RegisteringFlowViewFragment registeringFlowViewFragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        // If the registration fragment is gone or detached, the callback is dropped.
        if (registeringFlowViewFragment == null || registeringFlowViewFragment.isDetached()) return;

        // The device's chip id and its Bluetooth address and name are passed on so the pairing
        // screen can connect.
        registeringFlowViewFragment.showDevicePairingFragment(device.getChipId(), device.getBluetoothDevice().getAddress(), device.getBluetoothDevice().getName());
    }

    // Vehicle pairing fragment listener

    @Override
    public void onVehiclePairingFailed() {
        RegisteringFlowViewFragment registeringFlowViewFragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        if (registeringFlowViewFragment == null || registeringFlowViewFragment.isDetached()) return;

        registeringFlowViewFragment.hideDevicePairingFragment();
    }

    @Override
    public void onVehiclePairingComplete(String chipId) {
        RegisteringFlowViewFragment registeringFlowViewFragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        if (registeringFlowViewFragment == null || registeringFlowViewFragment.isDetached()) return;

        registeringFlowViewFragment.hideDeviceListFragment();
    }

    @Override
    public void onContinueVehiclePairingClicked(String chipId) {
        RegisteringFlowViewFragment registeringFlowViewFragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        if (registeringFlowViewFragment == null || registeringFlowViewFragment.isDetached()) return;

        // The pairing screen is closed first, and then registration continues with the paired chip
        // id.
        registeringFlowViewFragment.hideDevicePairingFragment();
        registeringFlowViewFragment.showRegisteringFragment(chipId);
    }

    @Override
    public void onCreateAccountClicked(String token) {
        // The login fragment is popped, and the registration request is delayed by the long
        // animation time so the pop animation finishes first; the request goes through the
        // permission check again.
        getSupportFragmentManager().popBackStack();
        new Handler().postDelayed(() -> onRegisteringFragmentRequested(token), getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    // User password recovery fragment listener

    @Override
    public void onForgotPasswordClicked() {
        LoginViewFragment loginViewFragment = (LoginViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN);
        // Does nothing unless the login fragment is present.
        if (loginViewFragment == null) return;
        loginViewFragment.showUserPasswordRecoveryFragment();
    }

    @Override
    public void onLoginComplete() {
        // The welcome activity closes before the main screen starts, so back from the main screen
        // does not return here.
        finish();
        MainActivity_.intent(this).start();
    }

    @Override
    public void onRegistrationComplete() {
        finish();
        MainActivity_.intent(this).start();
    }

    @Override
    public void hidePasswordRecoveryView() {
        LoginViewFragment loginViewFragment = (LoginViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN);
        if (loginViewFragment == null) return;
        loginViewFragment.hideUserPasswordRecoveryFragment();
    }
}
