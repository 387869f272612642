/*
 * Builds a CalloutVehicleLocationView from code. The constructor injects the shared VolleyHandler
 * and runs afterInject. build then inflates view_callout_vehicle_location, binds the image and
 * text views and runs afterViews. No click listeners are attached. Use build so the views are
 * bound before setImageUrl or setLastSeenText is called.
 */
package com.valberex.architecture.view.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.valberex.architecture.component.network.network.VolleyHandler_;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_callout_vehicle_location, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class CalloutVehicleLocationView_
        extends CalloutVehicleLocationView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps a repeated onFinishInflate from inflating the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    public CalloutVehicleLocationView_(Context context, ViewBinder listener) {
        super(context, listener);
        init_();
    }

    public static CalloutVehicleLocationView build(Context context, ViewBinder listener) {
        CalloutVehicleLocationView_ instance = new CalloutVehicleLocationView_(context, listener);
        // Inflates and binds at once, since no layout inflater calls onFinishInflate for this
        // instance.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_callout_vehicle_location, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // volleyHandler is taken from VolleyHandler_.getInstance_ before afterInject, so the hook
        // can already use it.
        volleyHandler = VolleyHandler_.getInstance_(getContext());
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
        ivVehicle = (ImageView) hasViews.internalFindViewById(R.id.ivVehicle);
        tvLastSeen = (TextView) hasViews.internalFindViewById(R.id.tvLastSeen);
        // afterViews runs only once both views are bound.
        afterViews();
    }
}
