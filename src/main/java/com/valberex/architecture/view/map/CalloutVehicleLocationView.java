/*
 * Shows a vehicle's image, fetched by URL through Volley, and a last-seen text that the caller
 * formats. When the view is detached from the window, it notifies the ViewBinder it was built
 * with.
 */
package com.valberex.architecture.view.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The callout on the vehicle's last known position: the vehicle's image and when it was seen.
 * Tells its binder when it leaves the window.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_callout_vehicle_location)
public class CalloutVehicleLocationView extends BaseView {

    private final ViewBinder viewBinder;

    @Bean
    VolleyHandler volleyHandler;
    @ViewById
    ImageView ivVehicle;
    @ViewById
    TextView tvLastSeen;

    public CalloutVehicleLocationView(Context context, ViewBinder viewBinder) {
        super(context);
        this.viewBinder = viewBinder;
    }

    public void setImageUrl(String url) {
        // A maxWidth and maxHeight of 0 ask Volley for the bitmap at full size. A failed request
        // is ignored, so whatever image was already shown stays. Both volleyHandler and ivVehicle
        // must be set before this is called.
        volleyHandler.getRequestQueue().add(new ImageRequest(url, bitmap -> ivVehicle.setImageBitmap(bitmap),
                0, 0, null, null, volleyError -> { }));
    }

    public void setLastSeenText(String text) {
        tvLastSeen.setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on every detach, after the superclass has handled it.
        viewBinder.notifyDestroyed();
    }
}
