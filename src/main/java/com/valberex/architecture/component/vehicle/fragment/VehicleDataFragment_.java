/*
 * Subclass of VehicleDataFragment that fills its injected fields and wires view callbacks.
 * onCreate installs this fragment's notifier, then runs init_, which fetches the Bluetooth service
 * and shared bean instances through the activity and calls afterInject, all before the superclass
 * onCreate. When a view is created, onViewCreated notifies the registered listener, this fragment
 * itself, which leads to afterViews. contentView_ holds the view from the superclass between
 * onCreateView and onDestroyView for id lookups. FragmentBuilder_ creates this subclass with the
 * builder's arguments.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothRadioStateModel_;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.displaysettings.model.NightStateModel_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDataFragment_
        extends VehicleDataFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_, so the registration inside it attaches to this
        // fragment's notifier; the previous one is restored afterwards so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held; the cast
        // is unchecked, so a wrong target type fails at the caller.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed view be released while the fragment instance
        // stays alive.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Every lookup here goes through getActivity(), so init_ depends on the fragment being
        // attached, as it is during onCreate.
        bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        nightStateModel = NightStateModel_.getInstance_(getActivity());
        vehicleConfigModel = VehicleConfigModel_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        bluetoothRadioStateModel = BluetoothRadioStateModel_.getInstance_(getActivity());
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(getActivity());
        bluetoothConnectionFailedModel = BluetoothConnectionFailedStateModel_.getInstance_(getActivity());
        bluetoothConnectionServiceHandler = BluetoothConnectionServiceHandlerImpl_.getInstance_(getActivity());
        userVehicleDataParserComponent = ValberexUserVehicleDataParserComponent_.getInstance_(getActivity());
        writableBluetoothCharacteristicModel = WritableBluetoothCharacteristicModel_.getInstance_(getActivity());
        networkStateModel = NetworkStateModel_.getInstance_(getActivity());
        vehicleCloudDataModel = VehicleCloudDataModel_.getInstance_(getActivity());
        vehicleDataModelHandler = VehicleDataModelHandler_.getInstance_(getActivity());
        sessionModel = SessionModel_.getInstance_(getActivity());
        tripRecordingModel = TripRecordingModel_.getInstance_(getActivity());
        navigationStateModel = NavigationStateModel_.getInstance_(getActivity());
        tripRecordingStateModel = TripRecordingStateModel_.getInstance_(getActivity());
        navigationInfoModel = NavigationInfoModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        // The reconnect helper is a singleton, so every instance of this fragment shares its retry
        // counter and shown flag.
        reconnectNotificationHelper = ReconnectNotificationHelper_.getInstance_(getActivity());
        // Registers with whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so afterInject sees every field above set but no view yet.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, and so afterViews, each time a view is created, including when the
        // view is rebuilt after onDestroyView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, VehicleDataFragment> {

        @Override
        public VehicleDataFragment build() {
            // Returns the subclass so the injection above runs; the builder's args become the
            // fragment's arguments.
            VehicleDataFragment_ fragment_ = new VehicleDataFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
