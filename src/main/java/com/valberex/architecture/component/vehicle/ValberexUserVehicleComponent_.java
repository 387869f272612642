/*
 * Creates the single ValberexUserVehicleComponent and fills its model, handler, topic and binder
 * fields with the matching singletons before calling afterInject. Each getInstance_ here builds
 * its singleton on first use, so the first call can construct a chain of beans:
 * VehicleDataModelHasObserversModel_ fetches VehicleDataModelHandler_ itself, and the handler
 * assigned on the next line is that same instance.
 */
package com.valberex.architecture.component.vehicle;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel_;
import com.valberex.architecture.component.vehicle.model.VehicleDataModelHasObserversModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserVehicleComponent_ extends ValberexUserVehicleComponent {
    private static ValberexUserVehicleComponent_ instance_;

    private Context context_;

    private ValberexUserVehicleComponent_(Context context) {
        context_ = context;
    }

    /**
     * Uses the application context so the singleton holds no activity; later callers get the first
     * instance whatever context they pass.
     */
    public static ValberexUserVehicleComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while these beans are built and restored
            // after; each nested getInstance_ does the same for itself.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserVehicleComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field is assigned before afterInject, which comes last so the setup it runs can read
     * any of them.
     */
    private void init_() {
        userVehicleModel = UserVehicleModel_.getInstance_(context_);
        vehicleCloudDataModel = VehicleCloudDataModel_.getInstance_(context_);
        vehicleConfigModel = VehicleConfigModel_.getInstance_(context_);
        vehicleDataModelHasObserversModel = VehicleDataModelHasObserversModel_.getInstance_(context_);
        vehicleDataModelHandler = VehicleDataModelHandler_.getInstance_(context_);
        bluetoothConnectionServiceHandler = BluetoothConnectionServiceHandlerImpl_.getInstance_(context_);
        // The class's own context field hides BaseComponent's, which a subclass in another
        // package cannot reach; nothing reads the hidden one.
        context = context_;
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_);
        afterInject();
    }
}
