/*
 * Generated subclass that copies chipId, bluetoothName and address from the fragment arguments
 * during onCreate and keeps the content view for id lookups. Its own view-change notifier is
 * current only while the arguments are injected and the parent builds the controller, and the
 * earlier notifier is put back afterwards. Its builder writes the three strings under the keys
 * that the injection reads.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the arguments of VehiclePairingViewFragment. Create
 * instances through builder().
 */
@SuppressWarnings("ALL")
public final class VehiclePairingViewFragment_
        extends VehiclePairingViewFragment
        implements HasViews
{

    /**
     * Keys shared by the builder setters and injectFragmentArguments_; they must stay equal on
     * both sides.
     */
    public static final String CHIP_ID_ARG = "chipId";
    public static final String BLUETOOTH_NAME_ARG = "bluetoothName";
    public static final String ADDRESS_ARG = "address";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current until super.onCreate returns; the second
        // replaceNotifier call restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so all three fields are set when the parent creates the controller
        // from them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's teardown, so lookups return null until the next view is
        // created.
        this.contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No listener registers on this notifier here, so the notification reaches nobody.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VehiclePairingViewFragment_.FragmentBuilder_ builder() {
        return new VehiclePairingViewFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle, all three fields keep their current values, which are null on a fresh
        // instance.
        if (args_ != null) {
            // Each key is checked on its own, so a missing one leaves only that field untouched.
            if (args_.containsKey(CHIP_ID_ARG)) {
                chipId = args_.getString(CHIP_ID_ARG);
            }
            if (args_.containsKey(BLUETOOTH_NAME_ARG)) {
                bluetoothName = args_.getString(BLUETOOTH_NAME_ARG);
            }
            if (args_.containsKey(ADDRESS_ARG)) {
                address = args_.getString(ADDRESS_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<VehiclePairingViewFragment_.FragmentBuilder_, VehiclePairingViewFragment> {

        @Override
        public VehiclePairingViewFragment build() {
            VehiclePairingViewFragment_ fragment_ = new VehiclePairingViewFragment_();
            // Always creates this subclass, so the argument injection in onCreate runs for
            // fragments made through the builder.
            fragment_.setArguments(args);
            return fragment_;
        }

        public VehiclePairingViewFragment_.FragmentBuilder_ chipId(String chipId) {
            args.putString(CHIP_ID_ARG, chipId);
            return this;
        }

        public VehiclePairingViewFragment_.FragmentBuilder_ bluetoothName(String bluetoothName) {
            args.putString(BLUETOOTH_NAME_ARG, bluetoothName);
            return this;
        }

        public VehiclePairingViewFragment_.FragmentBuilder_ address(String address) {
            // Each setter returns the same builder, so the calls can be chained in any order
            // before build().
            args.putString(ADDRESS_ARG, address);
            return this;
        }
    }
}
