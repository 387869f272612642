/*
 * Builds a BluetoothDeviceListView from code. The constructor runs the after-inject hook. build
 * then inflates view_bluetooth_device_list into the view itself, finds its four children, attaches
 * the two button listeners and runs afterViews. The callback from inflation to onViewChanged goes
 * through an OnViewChangedNotifier owned by the instance, which init_ makes the current static
 * notifier just long enough to register this view. Create the view with build rather than the
 * constructor alone, or the fields stay null.
 */
package com.valberex.architecture.view.devicelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_bluetooth_device_list, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class BluetoothDeviceListView_
        extends BluetoothDeviceListView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards onFinishInflate so the layout is inflated and bound at most once, even if the method
     * is called again.
     */
    private boolean alreadyInflated_ = false;

    public BluetoothDeviceListView_(Context context, BluetoothDeviceListViewListener listener) {
        super(context, listener);
        init_();
    }

    public static BluetoothDeviceListView build(Context context, BluetoothDeviceListViewListener listener) {
        BluetoothDeviceListView_ instance = new BluetoothDeviceListView_(context, listener);
        // The framework never inflates a view made with new, so build calls onFinishInflate itself
        // to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bluetooth_device_list, this);
            // Fires onViewChanged on this view, which binds the fields and ends with afterViews.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static register call below attaches to it, then
        // restores the previous one so other views being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // afterInject runs after the superclass constructor has set the listener field, but before
        // any child view exists.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the field's type; if the layout holds a different widget under an
        // id, this fails with ClassCastException.
        llDevices = (LinearLayout) hasViews.internalFindViewById(R.id.llDevices);
        tvScanState = (TextView) hasViews.internalFindViewById(R.id.tvScanState);
        bScanAgain = (Button) hasViews.internalFindViewById(R.id.bScanAgain);
        bEnableBluetooth = (Button) hasViews.internalFindViewById(R.id.bEnableBluetooth);
        View view_bScanAgain = hasViews.internalFindViewById(R.id.bScanAgain);
        // A button's click listener is attached only when the layout contains it; otherwise its
        // handler is never wired.
        if (view_bScanAgain != null) {
            view_bScanAgain.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BluetoothDeviceListView_.this.bScanAgainClicked();
                }
            });
        }
        View view_bEnableBluetooth = hasViews.internalFindViewById(R.id.bEnableBluetooth);
        if (view_bEnableBluetooth != null) {
            view_bEnableBluetooth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BluetoothDeviceListView_.this.bEnableBluetoothClicked();
                }
            });
        }
        // afterViews runs last, once every field and listener is in place.
        afterViews();
    }
}
