/*
 * Subclass of AmplerVehicleSettingsFeatureFragment that fills its dependency fields and drives its
 * lifecycle hooks through the AndroidAnnotations runtime. In onCreate it installs its own
 * OnViewChangedNotifier, looks up each component and model from the host activity, registers
 * itself as a view-change listener and calls afterInject, all before the parent's onCreate runs.
 * onCreateView keeps the root view for internalFindViewById. onViewCreated fires the notifier,
 * which leads to onViewChanged and then afterViews. builder() creates this subclass and attaches
 * any builder arguments.
 */
package com.valberex.architecture.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AmplerVehicleSettingsFeatureFragment_ extends AmplerVehicleSettingsFeatureFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in first so that the registerOnViewChangedListener call inside
        // init_ attaches to this fragment's own notifier. The previous one is restored afterwards,
        // leaving the static slot as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate, so the parent's onCreate and afterInject can
        // already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and again after onDestroyView, so lookups outside that window
        // return null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fixed layout is used only when the parent supplies no view. attachToRoot is
            // false because the fragment manager adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.ampler_fragment_vehicle_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference releases the old hierarchy and makes lookups return null until
        // the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Each lookup passes getActivity(), so init_ must run while the fragment is attached.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(getActivity());
        vehicleSettingsValueModel = VehicleSettingsValueModel_.getInstance_(getActivity());
        stmFirmwareVersionNumberModel = STMFirmwareVersionNumberModel_.getInstance_(getActivity());
        vehicleConfigModel = VehicleConfigModel_.getInstance_(getActivity());
        userVehicleDataParserComponent = ValberexUserVehicleDataParserComponent_.getInstance_(getActivity());
        valberexUserVehicleDataParserComponent = ValberexUserVehicleDataParserComponent_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated. The notifier calls onViewChanged on the listener
        // registered in init_, which runs afterViews once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AmplerVehicleSettingsFeatureFragment_.FragmentBuilder_ builder() {
        return new AmplerVehicleSettingsFeatureFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AmplerVehicleSettingsFeatureFragment_.FragmentBuilder_, AmplerVehicleSettingsFeatureFragment>
    {


        @Override
        public AmplerVehicleSettingsFeatureFragment build() {
            AmplerVehicleSettingsFeatureFragment_ fragment_ = new AmplerVehicleSettingsFeatureFragment_();
            // args holds the bundle collected by the inherited builder methods.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
