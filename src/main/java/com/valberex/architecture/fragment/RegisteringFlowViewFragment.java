/*
 * Runs the registration flow inside one child container, fragmentContainer. A Bluetooth device
 * list is added first, after a delay, and a vehicle pairing screen and then the user registering
 * screen are layered on with add. Each of these steps moves the registeringFlowIndicator to a
 * progress index. The pairing and registering screens share FRAGMENT_TAG_PAIRING, so the
 * recreation check in onCreate and hideDevicePairingFragment treat either of them the same way.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.widget.FlowIndicator;

import java.util.Objects;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment
public class RegisteringFlowViewFragment extends BaseViewFragment {

    @ViewById View ivLogo;

    @ViewById
    FlowIndicator registeringFlowIndicator;

    @SystemService LayoutInflater layoutInflater;

    /**
     * Not used here beyond being passed unchanged to the registering screen in
     * showRegisteringFragment.
     */
    @FragmentArg String token;

    private static final String FRAGMENT_TAG_PAIRING = "com.valberex.architecture.activity.welcome.FRAGMENT_TAG_PAIRING";
    private static final String FRAGMENT_TAG_DEVICES = "com.valberex.architecture.activity.welcome.FRAGMENT_TAG_DEVICES";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child manager restores the device list, or the pairing or registering
        // screen that followed it, itself, so adding the list again would put it over them. The add
        // is delayed by the platform's long animation time and skipped if the fragment has left its
        // activity meanwhile. commitAllowingStateLoss lets it still run if state was saved meanwhile.
        if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICES) == null
                && getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PAIRING) == null) {
            // The no-argument Handler posts to the looper of the thread running onCreate.
            new Handler().postDelayed(
                    () -> {
                        if (isAdded()) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.fragmentContainer, BluetoothDeviceListViewFragment_.builder().build(), FRAGMENT_TAG_DEVICES)
                                    .commitAllowingStateLoss();
                        }
                    },
                    getResources().getInteger(android.R.integer.config_longAnimTime)
            );
        }
    }

    @Override
    protected View createView(Context context) {
        // Inflating with a null parent means the layout's root layout parameters are not applied
        // here.
        return layoutInflater.inflate(R.layout.fragment_registering_flow, null);
    }

    @AfterViews
    void afterViews() {
        // The top padding is a fixed 200 pixels. The animation then gets its own top margin from
        // the register_logo_top_margin resource.
        ivLogo.setPadding(0, 200, 0, 0);
        ((WelcomeActivity) Objects.requireNonNull(getActivity())).startLogoAnimation(ivLogo, getContext().getResources().getInteger(R.integer.register_logo_top_margin));
    }

    public void showDevicePairingFragment(String chipId, String address, String bluetoothName){
        // Because this uses add rather than replace, the device list stays underneath until
        // hideDeviceListFragment removes it. There is no duplicate check, so two calls add two
        // pairing screens.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, VehiclePairingViewFragment_.builder().chipId(chipId).bluetoothName(bluetoothName).address(address).build(), FRAGMENT_TAG_PAIRING)
                .commitAllowingStateLoss();
        // Index 0 marks the first step. hideDeviceListFragment moves it to 1, and
        // showRegisteringFragment moves it to 2.
        registeringFlowIndicator.setProgressIndex(0);
    }

    public void hideDevicePairingFragment() {
        // requireNonNull throws if nothing is registered under the pairing tag. Since the
        // registering screen shares that tag, this can remove it too.
        getChildFragmentManager().beginTransaction().remove(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PAIRING))).commitAllowingStateLoss();
    }

    public void hideDeviceListFragment() {
        // Throws if the device list was never added, for example when this is called before the
        // delayed add has run.
        getChildFragmentManager().beginTransaction().remove(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICES))).commitAllowingStateLoss();
        registeringFlowIndicator.setProgressIndex(1);
    }

    public void showRegisteringFragment(String chipId) {
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, UserRegisteringViewFragment_.builder().chipId(chipId).token(token).build(), FRAGMENT_TAG_PAIRING)
                .commitAllowingStateLoss();
        registeringFlowIndicator.setProgressIndex(2);
    }
}
