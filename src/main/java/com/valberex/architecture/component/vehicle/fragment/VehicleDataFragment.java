/*
 * Shows a vehicle dashboard fragment that displays live vehicle metrics, navigation and trip
 * figures, and Bluetooth status, and turns button taps into Bluetooth write requests. The layout
 * is inflated with a day or night theme, and a one-second timer refreshes the clock while the
 * fragment is resumed. bindModels attaches ObservableListener fields to the injected models, and
 * each listener reads the models it needs and pushes formatted strings to the presenter.
 * vehicleConfigModel's characteristics are shared by almost every listener and decide which
 * metrics and buttons exist. When no authenticated Bluetooth link exists, state of charge can
 * instead come from a cloud request.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandler;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothRadioStateModel;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent;
import com.valberex.architecture.component.bluetooth.dataparser.domain.BluetoothWriteRequest;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.unitprinter.Unit;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.user.repository.domain.VehicleCloudData;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel;
import com.valberex.architecture.view.vehicledata.VehicleDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;

@EFragment
public class VehicleDataFragment extends
        BaseControllerFragment<VehicleDataFragmentListener, VehicleDataViewPresenter> implements VehicleDataViewListener {


    /**
     * Static, so it is shared by every instance of the fragment; the pattern gives 24-hour hours
     * and minutes, for example "14:05".
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat ETA_DATE_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Exists only between onResume and onStop; onStop cancels it and sets it back to null.
     */
    private Timer timer;

    @Bean
    NavigationInfoModel navigationInfoModel;

    @Bean
    SessionModel sessionModel;

    @Bean
    NavigationStateModel navigationStateModel;

    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;

    @Bean
    BluetoothRadioStateModel bluetoothRadioStateModel;

    @Bean
    VehicleConfigModel vehicleConfigModel;

    @Bean
    WritableBluetoothCharacteristicModel writableBluetoothCharacteristicModel;

    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;

    @Bean
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedModel;

    @Bean
    UserVehicleModel userVehicleModel;

    @Bean
    TripRecordingStateModel tripRecordingStateModel;

    @Bean
    TripRecordingModel tripRecordingModel;

    @Bean
    ValberexUserVehicleDataParserComponent userVehicleDataParserComponent;

    /**
     * The field is typed as the interface, but the implementation class named in the annotation is
     * what gets injected.
     */
    @Bean(BluetoothConnectionServiceHandlerImpl.class)
    BluetoothConnectionServiceHandler bluetoothConnectionServiceHandler;

    @Bean
    VehicleCloudDataModel vehicleCloudDataModel;

    @Bean
    NightStateModel nightStateModel;

    @Bean
    NetworkStateModel networkStateModel;

    @Bean
    VolleyHandler volleyHandler;

    @Bean
    HeaderHelper headerHelper;

    /**
     * Bound to the activity in bindModels and told about manual retries in
     * onRetryConnectionClicked.
     */
    @Bean
    ReconnectNotificationHelper reconnectNotificationHelper;

    /**
     * Injected system service; its adapter is what onEnableBluetoothClicked switches on.
     */
    @SystemService
    BluetoothManager bluetoothManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A true night state selects the dark theme; wrapping the context makes every view
        // inflated from localInflater use that theme rather than the activity's.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), nightStateModel.getData() ? R.style.Theme_Valberex_Dark : R.style.Theme_Valberex);
        LayoutInflater localInflater = LayoutInflater.from(contextThemeWrapper);
        // Passing a null root means the inflated view is not attached here; the fragment framework
        // adds the returned view to the container itself.
        return localInflater.inflate(R.layout.view_vehicle_data, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume without a stop in between still has the earlier timer running.
        if (timer != null) {
            timer.cancel();
        }
        // Delay 0 and period 1000 ms give one tick at once and then one every second, at a fixed
        // rate.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The presenter can be absent when a tick fires, and that tick is then skipped.
                if (getPresenter() == null) {
                    return;
                }
                getPresenter().updateClock(unitPrinter.printTime());
            }
        }, 0, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stop with no running timer, for example a second stop, has nothing to cancel.
        if (timer == null) {
            return;
        }
        // purge drops cancelled tasks from the queue, and cancel ends the timer thread after any
        // task that is already running.
        timer.purge();
        timer.cancel();
        // Setting the field to null lets onResume tell that no timer is left running.
        timer = null;
    }

    /**
     * Registers this fragment as the view's listener so taps reach onLightsClicked,
     * onAssistLevelClicked and the other callbacks; requireNonNull throws if the view does not
     * exist yet.
     */
    @AfterViews
    void afterViews() {
        ((VehicleDataView) Objects.requireNonNull(getView())).setListener(this);
    }


    /**
     * Each bind call links one or more observables to a listener, and the listener re-reads all
     * the models it uses whenever it runs. A listener is therefore bound to every model whose
     * change should redraw its part of the screen.
     */
    @Override
    protected void bindModels() {
        bind(new Observable[]{navigationStateModel, navigationInfoModel}, navigationDataBinder);
        bind(new Observable[]{tripRecordingStateModel, tripRecordingModel}, tripRecordingDataBinder);
        bind(userVehicleModel, userVehicleBinder);
        bind(bluetoothRadioStateModel, bluetoothRadioStateBinder);
        bind(new Observable[]{bluetoothAuthenticationStateModel, bluetoothConnectionFailedModel}, bluetoothConnectionStateBinder);
        // Whether the light button is enabled depends on the light value, the authentication
        // state, the config and the writable set, so all four are bound.
        bind(new Observable[]{vehicleDataModelHandler.get(Metric.lights), bluetoothAuthenticationStateModel, vehicleConfigModel, writableBluetoothCharacteristicModel}, lightButtonStateBinder);
        bind(new Observable[]{vehicleDataModelHandler.get(Metric.assist_level), bluetoothAuthenticationStateModel, vehicleConfigModel, writableBluetoothCharacteristicModel}, assistButtonStateBinder);
        bind(vehicleConfigModel, lockStateBinder);
        bind(vehicleConfigModel, availableMetricsBinder);
        bind(vehicleCloudDataModel, cloudSocBinder);
        reconnectNotificationHelper.bind(getActivity());

        // Metrics with their own binder are mapped in the switch. Every other metric gets a
        // generic listener that formats its value through updatePresenterData. assist_level also
        // drives rangeBinder, because range can be shown as dashes when assist is zero.
        for (final Map.Entry<Metric, VehicleDataModel> entry : vehicleDataModelHandler.getAll().entrySet()) {
            switch(entry.getKey()) {
                case range:
                    bind(entry.getValue(), rangeBinder);
                    break;
                case assist_level:
                    bind(entry.getValue(), assistLevelIconBinder, rangeBinder);
                    break;
                case state_of_charge:
                    bind(entry.getValue(), stateOfChargeBinder);
                    break;
                case lock_state:
                    bind(entry.getValue(), lockButtonIconBinder);
                    break;
                case lights:
                    bind(entry.getValue(), lightButtonIconBinder);
                    break;
                default:
                    // entry is final, so each lambda keeps its own metric and model from this pass
                    // of the loop.
                    bind(entry.getValue(), () -> updatePresenterData(entry.getKey(), entry.getValue().getData()));
            }
        }
        // Bound to the session as well, so a cloud fetch is also tried when a session appears
        // while Bluetooth is unauthenticated.
        bind(new Observable[]{bluetoothAuthenticationStateModel, sessionModel}, cloudDataUpdateBinder);
    }

    /**
     * Shows distance and duration only while recording is on and trip data exists; otherwise both
     * fields get "--", including the distance unit.
     */
    private final ObservableListener tripRecordingDataBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (tripRecordingStateModel.getData() && tripRecordingModel.isDataAvailable()) {
                getPresenter().updateTripDistance(
                        unitPrinter.printLongDistance(tripRecordingModel.getData().getDistanceInMeters()),
                        unitPrinter.printLongDistanceUnit());
                getPresenter().updateTripDuration(unitPrinter.printDuration(tripRecordingModel.getData().getDurationInMillis()));
            } else {
                getPresenter().updateTripDistance("--", "--");
                getPresenter().updateTripDuration("--");
            }
        }
    };

    /**
     * The ETA is shown as a clock time. With the time now 14:00 and 900000 ms to the destination,
     * it shows "14:15".
     */
    private final ObservableListener navigationDataBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (navigationStateModel.getData() && navigationInfoModel.isDataAvailable()) {
                getPresenter().updateNavigationEta(millisToEta(navigationInfoModel.getData().getTimeToDestination()));
                getPresenter().updateNavigationDistance(
                        unitPrinter.printLongDistance(navigationInfoModel.getData().getDistanceToDestination()),
                        unitPrinter.printLongDistanceUnit());
            } else {
                getPresenter().updateNavigationEta("--");
                getPresenter().updateNavigationDistance("--", "--");
            }
        }
    };

    /**
     * Adds the remaining milliseconds to the current time and formats only hours and minutes, so a
     * time past midnight wraps, for example 23:50 plus 20 minutes gives "00:10".
     */
    private String millisToEta(long millis) {
        Date date = new Date();
        date.setTime(date.getTime() + millis);
        return ETA_DATE_FORMAT.format(date);
    }

     /**
      * Asks the cloud for vehicle data only when a session exists and Bluetooth is not
      * authenticated, which is when the vehicle itself is not feeding live values.
      */
     private final ObservableListener cloudDataUpdateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (sessionModel.isDataAvailable() && !bluetoothAuthenticationStateModel.getData()) {
                updateVehicleCloudData();
            }
        }
    };

    /**
     * All three conditions must hold: the has_gps resource flag, a paired user vehicle, and a
     * "data" link on it. A successful response is stored in vehicleCloudDataModel, which then
     * triggers cloudSocBinder. On failure the model keeps whatever value it had before.
     */
    private void updateVehicleCloudData() {
        if (getResources().getBoolean(R.bool.has_gps) && userVehicleModel.isDataAvailable() && userVehicleModel.getData().getLink("data") != null) {
            volleyHandler.getRequestQueue().add(
                    new GetRequest<>(
                            userVehicleModel.getData().getLink("data"),
                            VehicleCloudData.class,
                            headerHelper.getHeaders(),
                            data -> vehicleCloudDataModel.setData(data),
                            (error, errorDetails) -> {/* NO OP */}
                    )
            );
        }
    }

    /**
     * The cloud charge is shown only when cloud data exists and it carries a state of charge; in
     * every other case it is hidden.
     */
    private final ObservableListener cloudSocBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (vehicleCloudDataModel.isDataAvailable() && vehicleCloudDataModel.getData().getStateOfCharge() != null) {
                getPresenter().showCloudSoc(
                        unitPrinter.printPercentage(vehicleCloudDataModel.getData().getStateOfCharge().getValue()),
                        unitPrinter.printPercentageUnit()
                );
            } else {
                getPresenter().hideCloudSoc();
            }
        }
    };

    /**
     * Without a config the presenter gets null instead of an empty list. Otherwise it gets one
     * metric per characteristic, in config order, and keeps duplicates if two characteristics
     * share a metric.
     */
    private final ObservableListener availableMetricsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!vehicleConfigModel.isDataAvailable()) {
                getPresenter().showAvailableMetrics(null);
            } else {
                List<Metric> availableMetrics = new ArrayList<>();
                Characteristic[] characteristics = vehicleConfigModel.getData().getCharacteristics();
                for (Characteristic characteristic : characteristics) {
                    availableMetrics.add(characteristic.getMetric());
                }
                getPresenter().showAvailableMetrics(availableMetrics);
            }
        }
    };

    /**
     * With a range characteristic and the dashes flag set, range becomes 0 only when an
     * assist_level characteristic exists and its value is exactly 0. A null assist value
     * short-circuits before the unboxing comparison. The 0 then reaches showDashes through
     * getLocalizedValue and appears as "--". Without a range characteristic, the raw range model
     * is shown directly.
     */
    private final ObservableListener rangeBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (vehicleConfigModel.hasCharacteristicWithMetric(Metric.range)) {
                if (shouldShowDashesWhenAssistZero()) {
                    updatePresenterData(Metric.range, !vehicleConfigModel.hasCharacteristicWithMetric(Metric.assist_level) ||
                            vehicleDataModelHandler.get(Metric.assist_level).getData() == null ||
                            vehicleDataModelHandler.get(Metric.assist_level).getData() != 0 ?
                            vehicleDataModelHandler.get(Metric.range).getData() : Double.valueOf(0));
                } else {
                    updatePresenterData(Metric.range, vehicleDataModelHandler.get(Metric.range).getData());
                }
            } else {
                showRangeComingFromStateOfChargeDynamically();
            }
        }
    };

    /**
     * Reads a boolean resource; requireNonNull throws if the fragment has no context.
     */
    private boolean shouldShowDashesWhenAssistZero() {
        return Objects.requireNonNull(getContext()).getResources().getBoolean(R.bool.shouldShowDashesWhenAssistZero);
    }

    /**
     * Used when the config has no range characteristic. It skips updatePresenterData's
     * characteristic check, so any range value the model holds is still shown. getLocalizedValue
     * allows for the null characteristic in that case.
     */
    private void showRangeComingFromStateOfChargeDynamically() {
        if (vehicleDataModelHandler.get(Metric.range).isDataAvailable()) {
            getPresenter().showMetricValue(Metric.range, getLocalizedValue(vehicleDataModelHandler.get(Metric.range).getData(), Metric.range), getLocalizedUnit(Metric.range));
        } else {
            getPresenter().showMetricValue(Metric.range, "--", getLocalizedUnit(Metric.range));
        }
    }


    /**
     * The text value goes through updatePresenterData. The gauge gets 100 when there is no data,
     * so an unknown charge draws as full rather than empty.
     */
    private final ObservableListener stateOfChargeBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            updatePresenterData(Metric.state_of_charge, vehicleDataModelHandler.get(Metric.state_of_charge).getData());
            getPresenter().showStateOfCharge(
                    !vehicleDataModelHandler.get(Metric.state_of_charge).isDataAvailable() ? 100 :
                    vehicleDataModelHandler.get(Metric.state_of_charge).getData());
        }
    };

    /**
     * The lock control is shown exactly when the config has a lock_state characteristic, whatever
     * its current value.
     */
    private final ObservableListener lockStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (vehicleConfigModel.getCharacteristicByMetric(Metric.lock_state) != null) {
                getPresenter().showLockState();
            } else {
                getPresenter().hideLockState();
            }
        }
    };

    /**
     * The assist button has three outcomes. It is enabled when the characteristic exists, has
     * data, and is in the writable set. It is disabled when the characteristic exists but one of
     * the other conditions fails. It is hidden when the config lacks the characteristic.
     */
    private final ObservableListener assistButtonStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            Characteristic assistLevelCharacteristic = vehicleConfigModel.getCharacteristicByMetric(Metric.assist_level);
            if (assistLevelCharacteristic != null && vehicleDataModelHandler.get(Metric.assist_level).isDataAvailable()
                    && canWriteCharacteristic(assistLevelCharacteristic)) {
                getPresenter().setAssistLevelButtonEnabled();
            } else if (assistLevelCharacteristic != null) {
                getPresenter().setAssistLevelButtonDisabled();
            } else {
                getPresenter().hideAssistLevelButton();
            }
        }
    };

    /**
     * Same three-way rule as the assist button. In addition, every current light value is passed
     * to Utils.logEventOnce before the button state is set.
     */
    private final ObservableListener lightButtonStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            Characteristic lightsCharacteristic = vehicleConfigModel.getCharacteristicByMetric(Metric.lights);
            if (vehicleDataModelHandler.get(Metric.lights).isDataAvailable()) {
                Utils.logEventOnce(FirebaseConstants.EVENT_LIGHT_VALUE_CHANGED, String.valueOf(vehicleDataModelHandler.get(Metric.lights).getData()));
            }

            if (lightsCharacteristic != null && vehicleDataModelHandler.get(Metric.lights).isDataAvailable()
                    && canWriteCharacteristic(lightsCharacteristic)) {
                getPresenter().setLightButtonEnabled();
            } else if (lightsCharacteristic != null) {
                getPresenter().setLightButtonDisabled();
            } else {
                getPresenter().hideLightButton();
            }
        }
    };

    /**
     * Returns without changes when there is no value, so the icon keeps its last state. The config
     * maps the numeric level to a State, and a value with no matching State also leaves the icon
     * unchanged.
     */
    private final ObservableListener assistLevelIconBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!vehicleDataModelHandler.get(Metric.assist_level).isDataAvailable()) {
                return;
            }
            State state = vehicleConfigModel.getMetricStateForValue(Metric.assist_level, vehicleDataModelHandler.get(Metric.assist_level).getData());

            if (state != null) {
                Utils.logEventOnce(FirebaseConstants.EVENT_ASSIST_LEVEL_CHANGED, state.getNameRes());
                getPresenter().setAssistLevelState(state.getNameRes(), state.getImageRes());
            }
        }
    };

    /**
     * Unlike the light and assist icons, the presenter gets the State's value here rather than its
     * name and image resources.
     */
    private final ObservableListener lockButtonIconBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!vehicleDataModelHandler.get(Metric.lock_state).isDataAvailable()) {
                return;
            }
            State metricStateForValue = vehicleConfigModel.getMetricStateForValue(Metric.lock_state, vehicleDataModelHandler.get(Metric.lock_state).getData());
            if (metricStateForValue != null) {
                getPresenter().setLockState(metricStateForValue.getValue());
            }
        }
    };

    /**
     * Maps the numeric light value to a State through the config and shows that State's name and
     * image; a missing value or State leaves the icon as it was.
     */
    private final ObservableListener lightButtonIconBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!vehicleDataModelHandler.get(Metric.lights).isDataAvailable()) {
                return;
            }
            State metricStateForValue = vehicleConfigModel.getMetricStateForValue(Metric.lights, vehicleDataModelHandler.get(Metric.lights).getData());
            if (metricStateForValue != null) {
                getPresenter().setLightState(metricStateForValue.getNameRes(), metricStateForValue.getImageRes());
            }
        }
    };

    /**
     * Authentication takes priority. Without it, a false failed flag means "connecting" and a true
     * one means "failed".
     */
    private final ObservableListener bluetoothConnectionStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (bluetoothAuthenticationStateModel.getData()) {
                getPresenter().showDeviceConnected();
            } else if (!bluetoothConnectionFailedModel.getData()) {
                getPresenter().showDeviceConnecting();
            } else {
                getPresenter().showDeviceConnectionFailed();
            }
        }
    };

    private final ObservableListener bluetoothRadioStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (bluetoothRadioStateModel.getData()) {
                getPresenter().showBluetoothRadioOn();
            } else {
                getPresenter().showBluetoothRadioOff();
            }
        }
    };

    /**
     * Paired means a user vehicle is present in userVehicleModel, regardless of the Bluetooth
     * state.
     */
    private final ObservableListener userVehicleBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (userVehicleModel.isDataAvailable()) {
                getPresenter().showVehiclePaired();
            } else {
                getPresenter().showVehicleNotPaired();
            }
        }
    };

    /**
     * Does nothing without a current value. The value is truncated to an int, the config turns it
     * into the next value, and that value is written.
     */
    @Override
    public void onLightsClicked() {
        if (vehicleDataModelHandler.get(Metric.lights).isDataAvailable()) {
            Utils.logEvent(FirebaseConstants.EVENT_LIGHT_BUTTON_PRESSED, String.valueOf(vehicleDataModelHandler.get(Metric.lights).getData().intValue()));
            writeNewValueForCharacteristic(vehicleConfigModel.getCharacteristicByMetric(Metric.lights),
                    vehicleDataModelHandler.get(Metric.lights).getData().intValue());
        }
    }

    /**
     * Writes the next assist level, then computes it again from the same old value and stores it
     * locally. The icon and range listeners bound to this model therefore update at once instead
     * of waiting for the vehicle to report the change.
     */
    @Override
    public void onAssistLevelClicked() {
        if (vehicleDataModelHandler.get(Metric.assist_level).isDataAvailable()) {
            writeNewValueForCharacteristic(vehicleConfigModel.getCharacteristicByMetric(Metric.assist_level),
                    vehicleDataModelHandler.get(Metric.assist_level).getData().intValue());
            long nextVal = vehicleConfigModel.getNextValueForCharacteristic(vehicleConfigModel.getCharacteristicByMetric(Metric.assist_level),
                    vehicleDataModelHandler.get(Metric.assist_level).getData().intValue());
            Utils.logEvent(FirebaseConstants.EVENT_ASSIST_LEVEL_PRESSED, String.valueOf(nextVal));
            vehicleDataModelHandler.get(Metric.assist_level).setData((double) nextVal);
        }
    }

    /**
     * Does nothing without a current lock value; otherwise the value is truncated to an int and
     * the next lock value from the config is written.
     */
    @Override
    public void onLockButtonClicked() {
        if (vehicleDataModelHandler.get(Metric.lock_state).isDataAvailable()) {
            Utils.logEvent(FirebaseConstants.EVENT_LOCK_FUNCTION, vehicleDataModelHandler.get(Metric.lock_state).isDataAvailable() ? "bike_locked_pressed" : "bike_unlocked_pressed");
            writeNewValueForCharacteristic(vehicleConfigModel.getCharacteristicByMetric(Metric.lock_state),
                    vehicleDataModelHandler.get(Metric.lock_state).getData().intValue());
        }
    }

    /**
     * Only the new value and the characteristic's unique identifier are put into the request,
     * which the parser component then handles.
     */
    private void writeNewValueForCharacteristic(Characteristic characteristic, long oldValue) {
        long newVal = vehicleConfigModel.getNextValueForCharacteristic(characteristic, oldValue);
        userVehicleDataParserComponent.handleWriteRequest(new BluetoothWriteRequest(newVal, characteristic.getUniqueIdentifier()));
    }

    /**
     * A characteristic counts as writable only if its unique identifier is in the set held by
     * writableBluetoothCharacteristicModel.
     */
    private boolean canWriteCharacteristic(Characteristic characteristic) {
        return writableBluetoothCharacteristicModel.getData().contains(characteristic.getUniqueIdentifier());
    }

    /**
     * Pairing is passed on to the fragment listener only while the network model reports a
     * connection; otherwise the user is told there is no internet.
     */
    @Override
    public void onPairVehicleClicked() {
        if (networkStateModel.getData()) {
            getListener().onPairVehicleClicked();
        } else {
            getPresenter().notifyInternetNotAvailable();
        }
    }

    @Override
    public void setLayoutMetric(int pair, Metric metric) {
        // NO OP
    }

    @Override
    public void onEnableBluetoothClicked() {
        // Calls enable on the adapter of the injected BluetoothManager.
        bluetoothManager.getAdapter().enable();
    }

    @Override
    public void onRetryConnectionClicked() {
        // The connection retry is started first, and then the reconnect helper is told about the
        // click.
        bluetoothConnectionServiceHandler.retryBluetoothConnection();
        reconnectNotificationHelper.onRetryConnectionClicked();
    }

    /**
     * Range is the only metric with extra rules. It shows dashes per showDashes, and a kilometer
     * characteristic combined with Utils.needsDoubleMultipleBug multiplies by 1000, so 12.5 is
     * printed as printLongDistance(12500). Each other listed metric maps to its printer, and
     * unlisted metrics give null.
     */
    private String getLocalizedValue(double doubleValue, Metric metric) {
        Characteristic characteristic;
        switch (metric) {
            case range:
                characteristic = vehicleConfigModel.getCharacteristicByMetric(Metric.range);
                if (showDashes(doubleValue, characteristic)) {
                    return "--";
                }
                if (characteristic != null && characteristic.getUnit() == Unit.kilometer && Utils.needsDoubleMultipleBug()) {
                    return unitPrinter.printLongDistance(doubleValue * 1000);
                }
                return unitPrinter.printLongDistance(doubleValue);
            case state_of_charge:
            case motor_assistance:
            case state_of_health:
                return unitPrinter.printPercentage(doubleValue);
            case voltage:
                return unitPrinter.printVoltage(doubleValue);
            case temperature:
            case motor_temperature:
                return unitPrinter.printTemperature(doubleValue);
            case cadence:
            case error_count:
                return unitPrinter.printInteger(doubleValue);
            case current:
                return unitPrinter.printCurrent(doubleValue);
            case power:
            case rider_power:
                return unitPrinter.printPower(doubleValue);
            case remaining_capacity:
                return unitPrinter.printRemainingCapacity(doubleValue);
            case speed:
                return unitPrinter.printSpeed(doubleValue);
            case total_distance:
            case trip_distance:
                return unitPrinter.printLongDistance(doubleValue);
            case torque:
                return unitPrinter.printTorque(doubleValue);
            default:
                return null;
        }
    }

    /**
     * The upper limit comes from an integer resource, and -1 turns the limit off. With a limit of
     * 200, the value 0 and the value 250 both give dashes, while 150 is printed.
     */
    private boolean showDashes(double doubleValue, Characteristic characteristic) {
        double maxRangeValue = getContext().getResources().getInteger(R.integer.maxRangeValue);
        return doubleValue == 0.0 || (maxRangeValue != -1 && doubleValue > maxRangeValue);
    }

    /**
     * range falls through to the long distance unit shared with total_distance and trip_distance;
     * unlisted metrics give null.
     */
    @Nullable
    private String getLocalizedUnit(Metric metric) {
        switch (metric) {
            case range:
            // Here cadence and error_count get different units (cadence and integer), although
            // getLocalizedValue prints both as integers.
            case total_distance:
            case trip_distance:
                return unitPrinter.printLongDistanceUnit();
            case state_of_charge:
            case motor_assistance:
            case state_of_health:
                return unitPrinter.printPercentageUnit();
            case voltage:
                return unitPrinter.printVoltageUnit();
            case temperature:
            case motor_temperature:
                return unitPrinter.printTemperatureUnit();
            case current:
                return unitPrinter.printCurrentUnit();
            case power:
            case rider_power:
                return unitPrinter.printPowerUnit();
            case remaining_capacity:
                return unitPrinter.printRemainingCapacityUnit();
            case speed:
                return unitPrinter.printSpeedUnit();
            case error_count:
                return unitPrinter.printIntegerUnit();
            case cadence:
                return unitPrinter.printCadenceUnit();
            case torque:
                return unitPrinter.printTorqueUnit();
            default:
                return null;
        }
    }

    /**
     * A missing value or a metric without a characteristic in the config shows "--", still with
     * the metric's unit. Otherwise the value is formatted by getLocalizedValue. This is the common
     * path for the generic metric listeners, range and state of charge.
     */
    private void updatePresenterData(Metric metric, Double doubleValue) {
        Characteristic characteristic = vehicleConfigModel.getCharacteristicByMetric(metric);
        if (doubleValue == null || characteristic == null) {
            getPresenter().showMetricValue(metric, "--", getLocalizedUnit(metric));
            return;
        }
        getPresenter().showMetricValue(metric, getLocalizedValue(doubleValue, metric), getLocalizedUnit(metric));
    }
}
