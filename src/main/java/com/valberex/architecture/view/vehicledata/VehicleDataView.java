/*
 * Presents the vehicle dashboard for a presenter. Calls from VehicleDataViewPresenter set text,
 * visibility, enabled and selected states on the bound child views, and button clicks are
 * forwarded to a VehicleDataViewListener. The generated subclass binds the child fields and click
 * handlers, so the views are usable only after binding, and setListener must be called before any
 * click reaches a handler. Metric rows are created on demand in metricsHolder, each tagged with
 * its Metric, and are later looked up by that tag to update their text.
 */
package com.valberex.architecture.view.vehicledata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataViewListener;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataViewPresenter;
import com.valberex.architecture.view.BaseView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

/**
 * The vehicle dashboard: connection state, the bike's live values (one row per metric the vehicle
 * config offers), the assist level, lights and lock buttons, the trip, the navigation and a clock.
 */
@EView
public class VehicleDataView extends BaseView implements VehicleDataViewPresenter {

    @ViewById
    TextView tvConnectionState;
    @ViewById
    Button bEnableBluetooth;
    @ViewById
    Button bRetryConnection;
    @ViewById
    Button bPairVehicle;
    @ViewById
    ProgressBar pbStateOfCharge;
    @ViewById
    TextView tvCloudSoc;
    @ViewById
    LinearLayout metricsHolder;
    @ViewById
    Button bAssistLevel;
    @ViewById
    Button bLights;
    @ViewById
    Button bLock;
    @ViewById
    TextView tvTripDistance;
    @ViewById
    TextView tvTripDuration;
    @ViewById
    TextView tvNavigationEta;
    @ViewById
    TextView tvNavigationDistance;
    @ViewById
    TextView tvClock;

    /**
     * Set by setListener; every click handler calls it without a null check.
     */
    private VehicleDataViewListener listener;

    public VehicleDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(VehicleDataViewListener listener) {
        this.listener = listener;
    }

    @Click
    void bLightsClicked() {
        listener.onLightsClicked();
    }

    @Click
    void bAssistLevelClicked() {
        listener.onAssistLevelClicked();
    }

    @Click
    void bLockClicked() {
        listener.onLockButtonClicked();
    }

    @Click
    void bPairVehicleClicked() {
        listener.onPairVehicleClicked();
    }

    @Click
    void bEnableBluetoothClicked() {
        listener.onEnableBluetoothClicked();
    }

    @Click
    void bRetryConnectionClicked() {
        listener.onRetryConnectionClicked();
    }

    @Override
    public void updateClock(String time) {
        // Posted to the view's message queue so it can be called off the main thread; the other
        // update methods touch the views directly and must run on the main thread.
        post(() -> tvClock.setText(time));
    }

    @Override
    public void updateTripDistance(String value, String unit) {
        // Example: value "12.4" and unit "km" give "12.4 km".
        tvTripDistance.setText(value + " " + unit);
    }

    @Override
    public void updateTripDuration(String duration) {
        tvTripDuration.setText(duration);
    }

    @Override
    public void updateNavigationEta(String eta) {
        tvNavigationEta.setText(eta);
    }

    @Override
    public void updateNavigationDistance(String value, String unit) {
        tvNavigationDistance.setText(value + " " + unit);
    }

    @Override
    public void showCloudSoc(String value, String unit) {
        tvCloudSoc.setText(value + " " + unit);
        tvCloudSoc.setVisibility(VISIBLE);
    }

    @Override
    public void hideCloudSoc() {
        tvCloudSoc.setVisibility(GONE);
    }

    @Override
    public void showAvailableMetrics(List<Metric> metrics) {
        // A null list clears every row, including the range row.
        if (metrics == null) {
            metricsHolder.removeAllViews();
            return;
        }
        // Copied so that adding the range row does not change the caller's list.
        List<Metric> shown = new ArrayList<>(metrics);
        // The range is shown also when the config has none: it then follows the state of charge.
        shown.add(Metric.range);
        for (Metric metric : shown) {
            // The tag lookup skips metrics that already have a row, so a range already in the
            // input, or a repeated call, adds nothing twice. Rows for metrics left out of a later
            // list stay in place. Example: [A, B] and then [A] leave rows A, B and range after
            // both calls.
            if (metricsHolder.findViewWithTag(metric) == null) {
                // New rows start empty until showMetricValue fills them.
                TextView row = new TextView(getContext());
                row.setTag(metric);
                metricsHolder.addView(row);
            }
        }
    }

    /**
     * Shown only for a metric the vehicle offers, and only when it has a printed form.
     */
    @Override
    public void showMetricValue(Metric metric, String value, String unit) {
        // If the metric has no row, for example before showAvailableMetrics has listed it, the
        // value is ignored.
        TextView row = metricsHolder.findViewWithTag(metric);
        if (row != null) {
            row.setVisibility(value == null ? GONE : VISIBLE);
            // The label comes from the string named "metric_" plus the enum name. For example,
            // range with "12" and "km" gives "<label>: 12 km", and a null unit drops the trailing
            // unit.
            row.setText(getStringByResId("metric_" + metric.name()) + ": " + value + (unit == null ? "" : " " + unit));
        }
    }

    @Override
    public void showStateOfCharge(double stateOfCharge) {
        // Math.round rounds half up, so 42.5 shows as 43 and 42.4 as 42.
        pbStateOfCharge.setProgress((int) Math.round(stateOfCharge));
    }

    @Override
    public void showLockState() {
        bLock.setVisibility(VISIBLE);
    }

    @Override
    public void hideLockState() {
        bLock.setVisibility(GONE);
    }

    @Override
    public void setAssistLevelButtonEnabled() {
        showButton(bAssistLevel, true);
    }

    @Override
    public void setAssistLevelButtonDisabled() {
        showButton(bAssistLevel, false);
    }

    @Override
    public void hideAssistLevelButton() {
        bAssistLevel.setVisibility(GONE);
    }

    @Override
    public void setLightButtonEnabled() {
        showButton(bLights, true);
    }

    @Override
    public void setLightButtonDisabled() {
        showButton(bLights, false);
    }

    @Override
    public void hideLightButton() {
        bLights.setVisibility(GONE);
    }

    @Override
    public void setAssistLevelState(String nameRes, String imageRes) {
        showState(bAssistLevel, nameRes, imageRes);
    }

    @Override
    public void setLockState(long value) {
        // Any nonzero value marks the lock selected; 0 clears it.
        bLock.setSelected(value != 0);
    }

    @Override
    public void setLightState(String nameRes, String imageRes) {
        showState(bLights, nameRes, imageRes);
    }

    @Override
    public void showDeviceConnected() {
        tvConnectionState.setText(R.string.text_connected);
        // The retry button appears only on a failed connection; connecting and connected both hide
        // it.
        bRetryConnection.setVisibility(GONE);
    }

    @Override
    public void showDeviceConnecting() {
        tvConnectionState.setText(R.string.text_connecting);
        bRetryConnection.setVisibility(GONE);
    }

    @Override
    public void showDeviceConnectionFailed() {
        tvConnectionState.setText(R.string.text_connection_failed);
        bRetryConnection.setVisibility(VISIBLE);
    }

    @Override
    public void showBluetoothRadioOn() {
        bEnableBluetooth.setVisibility(GONE);
    }

    @Override
    public void showBluetoothRadioOff() {
        bEnableBluetooth.setVisibility(VISIBLE);
    }

    @Override
    public void showVehiclePaired() {
        bPairVehicle.setVisibility(GONE);
    }

    @Override
    public void showVehicleNotPaired() {
        bPairVehicle.setVisibility(VISIBLE);
    }

    @Override
    public void notifyInternetNotAvailable() {
        Toast.makeText(getContext(), R.string.text_no_internet, Toast.LENGTH_LONG).show();
    }

    private static void showButton(View button, boolean enabled) {
        // Enabling or disabling also makes the button visible again, undoing an earlier hide.
        button.setVisibility(VISIBLE);
        button.setEnabled(enabled);
    }

    /**
     * The state's text and icon, both named by the vehicle config.
     */
    private void showState(Button button, String nameRes, String imageRes) {
        button.setText(getStringByResId(nameRes));
        int icon = getResIdByName(imageRes, "drawable");
        // The icon goes in the top slot; 0 for the other three slots leaves them without a
        // drawable.
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
    }
}
