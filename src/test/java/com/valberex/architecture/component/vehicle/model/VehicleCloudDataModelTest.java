/*
 * Checks that a vehicle's cloud data is fetched through the "data" link of the user's vehicle. The
 * test logs in a registered user with CHIP_A and waits for the vehicle, whose embedded state of
 * charge is 82. It then sends a GET with the current session headers to that link, stores the
 * reply straight into the cloud data model, and waits until that model holds data with the same
 * value.
 */
package com.valberex.architecture.component.vehicle.model;

import static com.valberex.architecture.component.network.StandInBackend.CHIP_A;
import static org.junit.Assert.assertEquals;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.StandInBackend;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.user.repository.domain.VehicleCloudData;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class VehicleCloudDataModelTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void cloudDataIsFetchedThroughTheVehiclesDataLink() throws Exception {
        backend.register("fay@example.com", "secret", CHIP_A);
        backend.startWithStoredUser("fay@example.com", "secret");
        UserVehicleModel_ userVehicle = UserVehicleModel_.getInstance_(backend.app);
        backend.await(userVehicle::isDataAvailable);
        // A delta of 0 demands exactly 82.
        assertEquals(82, userVehicle.getData().getData().getStateOfCharge().getValue(), 0);

        // The dashboard's request while the vehicle is not connected over Bluetooth.
        VehicleCloudDataModel cloudData = VehicleCloudDataModel_.getInstance_(backend.app);
        // Errors are ignored, so the await below is the only thing that notices a request that
        // never succeeds.
        VolleyHandler_.getInstance_(backend.app).getRequestQueue().add(new GetRequest<>(
                userVehicle.getData().getLink("data"), VehicleCloudData.class,
                HeaderHelper_.getInstance_(backend.app).getHeaders(), cloudData::setData, (error, requestError) -> { }));

        backend.await(cloudData::isDataAvailable);
        assertEquals(82, cloudData.getData().getStateOfCharge().getValue(), 0);
    }
}
