/*
 * Singleton that keeps the Bluetooth connection and the cloud vehicle data in line with the user's
 * vehicle. After injection it adds a voltage filter that resets the Bluetooth service three
 * seconds after a zero reading. bindModels attaches two listeners. One copies the user vehicle's
 * data into vehicleCloudDataModel or clears it. The other sets the chip id to connect to, based on
 * whether the user vehicle is present and whether anyone observes vehicle data. When the vehicle
 * is present but unobserved, the disconnect waits on a three-minute timer held in
 * disconnectTimerDisposable.
 */
package com.valberex.architecture.component.vehicle;

import android.content.Context;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandler;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel;
import com.valberex.architecture.component.vehicle.model.VehicleDataModelHasObserversModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ValberexUserVehicleComponent extends BaseComponent {

    @Bean
    UserVehicleModel userVehicleModel;

    @Bean
    VehicleCloudDataModel vehicleCloudDataModel;

    @Bean
    VehicleConfigModel vehicleConfigModel;

    @Bean
    VehicleDataModelHasObserversModel vehicleDataModelHasObserversModel;

    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;

    @Bean(BluetoothConnectionServiceHandlerImpl.class)
    BluetoothConnectionServiceHandler bluetoothConnectionServiceHandler;

    @RootContext
    Context context;

    FirebaseAnalytics firebase;
    
    @Override
    protected void afterInject() {
        super.afterInject();
        firebase = FirebaseAnalytics.getInstance(context);

        // A zero voltage reading triggers a delayed follow-up action after 3 seconds
        vehicleDataModelHandler.get(Metric.voltage).addModelFilter(newValue -> {
            // The filter passes every value through unchanged and only watches for zero. Each zero
            // reading starts its own Timer, so three zero readings in a row schedule three resets.
            if (newValue != null && newValue.doubleValue() == 0.0) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        bluetoothConnectionServiceHandler.reset();
                    }
                }, 3000L);
            }
            return newValue;
        });
    }

    @Override
    protected void bindModels() {
        // Any change in the config, user vehicle or observer models runs the chip id decision
        // again.
        bind(new Observable[] {vehicleConfigModel, userVehicleModel, vehicleDataModelHasObserversModel}, bluetoothConnectionRequestVehicleChipIdBinder);
        bind(userVehicleModel, cloudDataBinder);
    }

    /**
     * Starts out disposed so that the first unobserved state can start a timer; the isDisposed
     * check below relies on this.
     */
    Disposable disconnectTimerDisposable = Disposables.disposed();

    private final ObservableListener cloudDataBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Both checks are needed because the model can be available while its nested data is
            // null; in either failing case the cloud model is cleared.
            if (userVehicleModel.isDataAvailable() && userVehicleModel.getData().getData() != null) {
                vehicleCloudDataModel.setData(userVehicleModel.getData().getData());
            } else {
                vehicleCloudDataModel.clear();
            }

        }
    };
    private final ObservableListener bluetoothConnectionRequestVehicleChipIdBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Example: a present, observed vehicle sets the chip id and cancels any pending
            // disconnect. A missing vehicle clears the chip id at once. A present but unobserved
            // vehicle starts a three-minute timer, and if an observer returns within that time
            // this first branch disposes the timer before it fires.
            if (userVehicleModel.isDataAvailable() && vehicleDataModelHasObserversModel.getData()) {
                bluetoothConnectionServiceHandler.setVehicleChipId(userVehicleModel.getData().getChipId());
                // Disposing cancels a pending disconnect timer and has no effect on one that is
                // already disposed.
                disconnectTimerDisposable.dispose();
            } else if (!userVehicleModel.isDataAvailable()) {
                Utils.logd("accept: disonnecting.");
                bluetoothConnectionServiceHandler.setVehicleChipId(null);
                disconnectTimerDisposable.dispose();
            } else if (disconnectTimerDisposable.isDisposed()) {
                // Nobody observes vehicle data: disconnect after three minutes unless observed again
                disconnectTimerDisposable = io.reactivex.Observable.timer(3L, TimeUnit.MINUTES).subscribe(aLong -> {
                    Utils.logd("accept: disonnecting.");
                    bluetoothConnectionServiceHandler.setVehicleChipId(null);
                });
            }
        }
    };
}
