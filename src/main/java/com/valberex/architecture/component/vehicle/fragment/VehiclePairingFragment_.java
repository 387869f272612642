/*
 * Subclass of VehiclePairingFragment that injects its arguments and shared beans and offers a
 * builder to create it. onCreate installs this fragment's notifier, then init_ copies address,
 * chipId and bluetoothName from the argument bundle, fetches the Bluetooth service and bean
 * instances through the activity, and calls afterInject, all before the superclass onCreate.
 * Because afterInject may start the config request straight away, the arguments must be injected
 * first so chipId is set. The builder writes the same keys that injectFragmentArguments_ reads.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehiclePairingFragment_ extends com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragment
        implements HasViews {

    /**
     * These keys link the builder's setters to injectFragmentArguments_; changing one side alone
     * leaves the field unset.
     */
    public static final String ADDRESS_ARG = "address";

    public static final String CHIP_ID_ARG = "chipId";

    public static final String BLUETOOTH_NAME_ARG = "bluetoothName";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in around init_ and restored afterwards, as in the other generated fragments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view is held, before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs first because afterInject, called at the end, may build the config URL from chipId.
        injectFragmentArguments_();
        bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        userApiContextModel = UserApiContextModel_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or a missing key, the field keeps its current value, which is null on a
        // new fragment.
        if (args_ != null) {
            if (args_.containsKey(CHIP_ID_ARG)) {
                chipId = args_.getString(CHIP_ID_ARG);
            }
            if (args_.containsKey(ADDRESS_ARG)) {
                address = args_.getString(ADDRESS_ARG);
            }
            if (args_.containsKey(BLUETOOTH_NAME_ARG)) {
                bluetoothName = args_.getString(BLUETOOTH_NAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragment> {

        @Override
        public com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragment build() {
            // Builds the subclass so init_ and argument injection run; args holds whatever the
            // setters below stored.
            VehiclePairingFragment_ fragment_ = new VehiclePairingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder so calls chain, for example
         * builder().chipId(id).address(addr).build().
         */
        public FragmentBuilder_ chipId(String chipId) {
            args.putString(CHIP_ID_ARG, chipId);
            return this;
        }

        public FragmentBuilder_ address(String address) {
            args.putString(ADDRESS_ARG, address);
            return this;
        }

        public FragmentBuilder_ bluetoothName(String bluetoothName) {
            args.putString(BLUETOOTH_NAME_ARG, bluetoothName);
            return this;
        }

    }
}
