/*
 * onDataChanged runs the check: once its required inputs are known it builds a query URL, skips it
 * if it matches the last one sent, and otherwise queues a GET through Volley. A successful answer
 * gets the bike's address and name added and becomes the data; a failure forgets the query so it
 * can be sent again.
 */
package com.valberex.architecture.component.vehicle.model;

import android.net.Uri;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.dataparser.model.NRFBlFirmwareVersionNumberModel;
import com.valberex.architecture.component.bluetooth.security.domain.BluetoothInfo;
import com.valberex.architecture.component.bluetooth.security.model.ConnectedDeviceBluetoothInfoModel;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.vehicle.domain.VehicleUpdateInfo;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The firmware update the connected bike needs. While observed, it asks the backend (the
 * "vehicleupdate" link of the API context) with the bike's module type and firmware versions, and
 * again whenever they change; the model filters then apply to the answer.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VehicleUpdateInfoModel extends SmartModel<VehicleUpdateInfo> {

    @Bean
    STMFirmwareVersionNumberModel stmFirmwareVersionNumberModel;
    @Bean
    NRFFirmwareVersionNumberModel nrfFirmwareVersionNumberModel;
    @Bean
    NRFBlFirmwareVersionNumberModel nrfBlFirmwareVersionNumberModel;
    @Bean
    ModuleTypeNumberModel moduleTypeNumberModel;
    @Bean
    ConnectedDeviceBluetoothInfoModel connectedDeviceBluetoothInfoModel;
    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    /** The check last sent: the versions are set one by one, so the same check is asked once. */
    private String lastQuery;

    @Override
    protected VehicleUpdateInfo getInitialData() {
        return null;
    }

    /**
     * clone returns the object itself rather than a copy, unlike the Gson copies of the other
     * models.
     */
    @Override
    protected VehicleUpdateInfo clone(VehicleUpdateInfo data) {
        return data;
    }

    /**
     * nrfBl and moduleType are bound too, so their arrival reruns the check even though the query
     * can go out without them.
     */
    @Override
    protected void createBindings() {
        bind(this, stmFirmwareVersionNumberModel, nrfFirmwareVersionNumberModel, nrfBlFirmwareVersionNumberModel,
                moduleTypeNumberModel, connectedDeviceBluetoothInfoModel, userApiContextModel);
    }

    @Override
    public void onDataChanged() {
        // The NRF bootloader version and module type are optional; every other input must be
        // present, and nothing is asked while the model is inactive.
        if (!isActive() || !userApiContextModel.isDataAvailable() || !stmFirmwareVersionNumberModel.isDataAvailable()
                || !nrfFirmwareVersionNumberModel.isDataAvailable() || !connectedDeviceBluetoothInfoModel.isDataAvailable()) {
            return;
        }
        String link = userApiContextModel.getData().getLink("vehicleupdate");
        // An API context without a vehicleupdate link means no check is made.
        if (link == null) {
            return;
        }
        // Example with stm 12, ble 7 and module type 3 known but no nrfbl: the link gets
        // ?stm=12&ble=7&moduleType=3 appended.
        Uri.Builder uri = Uri.parse(link).buildUpon()
                .appendQueryParameter("stm", String.valueOf(stmFirmwareVersionNumberModel.getData()))
                .appendQueryParameter("ble", String.valueOf(nrfFirmwareVersionNumberModel.getData()));
        if (nrfBlFirmwareVersionNumberModel.isDataAvailable()) {
            uri.appendQueryParameter("nrfbl", String.valueOf(nrfBlFirmwareVersionNumberModel.getData()));
        }
        if (moduleTypeNumberModel.isDataAvailable()) {
            uri.appendQueryParameter("moduleType", String.valueOf(moduleTypeNumberModel.getData()));
        }
        String query = uri.build().toString();
        // Each version arrives as a separate change, so the same URL can come up several times;
        // lastQuery is set before the answer comes, so a repeat is skipped even while the first
        // request is pending.
        if (query.equals(lastQuery)) {
            return;
        }
        lastQuery = query;
        // The bike info is read at send time, so the answer is labelled with the bike that was
        // connected when the check was asked.
        BluetoothInfo bike = connectedDeviceBluetoothInfoModel.getData();
        volleyHandler.getRequestQueue().add(new GetRequest<>(query, VehicleUpdateInfo.class, headerHelper.getHeaders(),
                updateInfo -> {
                    updateInfo.setBleAdr(bike.getAddress());
                    updateInfo.setBleName(bike.getName());
                    setData(updateInfo);
                },
                (error, requestError) -> {
                    // Forgetting the query lets the next change of any bound model send the same
                    // URL again; otherwise a failed check would stay skipped for those versions.
                    lastQuery = null;
                    Utils.loge("vehicle update check failed: " + error);
                }));
    }
}
