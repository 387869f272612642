/*
 * Completes a MapView declared in XML. The constructor fills its system services and model beans
 * and runs afterInject. When inflation of the XML finishes, onFinishInflate binds mapViewWidget
 * and runs afterViews. It inflates no layout of its own, since its children come from the XML that
 * declares it. Five map methods are overridden to hand the superclass work to the main thread
 * through UiThreadExecutor, so they can be called from other threads.
 */
package com.valberex.architecture.view.map;

import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.valberex.architecture.R;
import com.valberex.architecture.component.map.model.FollowLocationModel_;
import com.valberex.architecture.component.navigation.info.fragment.ArriveModel_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Made from XML: fills MapView's beans and system services, binds mapViewWidget once the children
 * are inflated, and runs the @UiThread methods on the main thread.
 */
public final class MapView_ extends MapView implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Ensures that binding and afterViews happen only once, on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    public MapView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Unlike the views built from code, nothing is inflated here; the framework has
            // already added the children from XML before it calls onFinishInflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // System services come from the view's context and each bean field from its class's
        // getInstance_, all before afterInject runs.
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getContext());
        navigationStateModel = NavigationStateModel_.getInstance_(getContext());
        navigationInfoModel = NavigationInfoModel_.getInstance_(getContext());
        nextTurnInfoModel = NextTurnInfoModel_.getInstance_(getContext());
        routeCalculationDestinationModel = RouteCalculationDestinationModel_.getInstance_(getContext());
        arriveModel = ArriveModel_.getInstance_(getContext());
        followLocationModel = FollowLocationModel_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No cast is needed, because the generic internalFindViewById takes its type from the
        // field.
        mapViewWidget = hasViews.internalFindViewById(R.id.mapViewWidget);
        afterViews();
    }

    @Override
    public void setMapStyle2D() {
        // Runs super's method on the main thread with zero delay. The work may finish after this
        // method returns, so callers must not expect the style to be applied yet.
        UiThreadExecutor.runTask("", () -> MapView_.super.setMapStyle2D(), 0L);
    }

    @Override
    public void showRangeBlob(final Location location, final int range) {
        // location and range are final so the lambda can carry them to the main thread.
        UiThreadExecutor.runTask("", () -> MapView_.super.showRangeBlob(location, range), 0L);
    }

    @Override
    public void setMapStyle3D() {
        UiThreadExecutor.runTask("", () -> MapView_.super.setMapStyle3D(), 0L);
    }

    @Override
    public void setMapNightStyle() {
        UiThreadExecutor.runTask("", () -> MapView_.super.setMapNightStyle(), 0L);
    }

    @Override
    public void setMapDefaultStyle() {
        UiThreadExecutor.runTask("", () -> MapView_.super.setMapDefaultStyle(), 0L);
    }
}
