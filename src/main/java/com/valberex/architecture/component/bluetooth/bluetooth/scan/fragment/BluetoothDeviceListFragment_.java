/*
 * Fragment subclass that supplies BluetoothDeviceListFragment's dependencies and view lookup. In
 * onCreate it makes its own OnViewChangedNotifier current, fills in the Bluetooth manager and the
 * shared singleton models from the host Activity, then runs the parent onCreate, and afterwards
 * restores the previous notifier. It keeps the view made by the parent's onCreateView so
 * internalFindViewById can search it, and signals the notifier once the view exists. The nested
 * builder creates instances with their arguments set.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothRadioStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothScanStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.DeviceScanResultModel_;
import com.valberex.architecture.component.location.model.LocationServicesStateModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothDeviceListFragment_ extends BluetoothDeviceListFragment
        implements HasViews {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current, so view listeners registered during injection
        // and the parent onCreate attach to it instead of another component's.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Dependencies are set before super.onCreate, so the parent's code can use them;
        // getActivity() is non-null here because onCreate follows attachment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because no view is held then.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so the destroyed hierarchy is not kept while the fragment
        // instance lives on.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        bluetoothManager = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE));
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        // Singleton models are shared with other screens, so this fragment sees the same device
        // list and scan state as other users of these models.
        deviceScanResultModel = DeviceScanResultModel_.getInstance_(getActivity());
        bluetoothScanStateModel = BluetoothScanStateModel_.getInstance_(getActivity());
        bluetoothRadioStateModel = BluetoothRadioStateModel_.getInstance_(getActivity());
        locationServicesStateModel = LocationServicesStateModel_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent has set up the view, so lookups through internalFindViewById find
        // the inflated children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, BluetoothDeviceListFragment> {

        @Override
        public BluetoothDeviceListFragment build() {
            BluetoothDeviceListFragment_ fragment_ =
                    new BluetoothDeviceListFragment_();
            // Attaches the arguments gathered by the builder before the fragment is returned, so
            // they are present when it is created.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
