/*
 * Finishes pairing a vehicle by fetching its config and then its image from the user API, then
 * showing the result and moving on. afterInject calls requestConfig at once if the API context is
 * available; otherwise it waits once for the context. The image link from the config response is
 * loaded next. Image success and image failure both report completion and show the completion
 * screen, with or without a bitmap. Two delayed runnables then show the paired-vehicle view after
 * one second and continue after three, unless the user continues first. A failed config request
 * reports pairing failure instead.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.bluetooth.BluetoothManager;
import android.os.Handler;

import com.android.volley.toolbox.ImageRequest;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.domain.BaseDomain;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;

@EFragment
public class VehiclePairingFragment extends BaseControllerFragment<VehiclePairingFragmentListener, VehiclePairingViewPresenter> implements VehiclePairingViewListener {

    @FragmentArg
    String address;

    @FragmentArg
    String chipId;

    @FragmentArg
    String bluetoothName;

    @SystemService
    BluetoothManager bluetoothManager;

    @Bean
    VolleyHandler volleyHandler;

    @Bean
    HeaderHelper headerHelper;

    @Bean
    UserApiContextModel userApiContextModel;

    private Handler handler;

    /**
     * Skipped once the fragment is detached; otherwise it hands chipId to the listener to move
     * past pairing.
     */
    private final Runnable continueRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDetached()) {
                getListener().onContinueVehiclePairingClicked(chipId);
            }
        }
    };

    private final Runnable showPairedVehicleRunnable = () -> getPresenter().showPairedVehicleView();


    @Override
    protected void afterInject() {
        super.afterInject();

        handler = new Handler();

        // The listener removes itself after the first usable value, so requestConfig runs once,
        // not on every later change.
        if (userApiContextModel.isDataAvailable()) {
            requestConfig();
        } else {
            userApiContextModel.addListener(new ObservableListener() {
                @Override
                public void onDataChanged() {
                    if (userApiContextModel.isDataAvailable()) {
                        requestConfig();
                        userApiContextModel.removeListener(this);
                    }
                }
            });
        }
    }

    @Override
    protected void bindModels() {

    }

    private void requestConfig() {
        // Also guards the deferred call from the listener, which may fire after the fragment is no
        // longer added.
        if (!isAdded()) return;

        // The config URL is the vehicleconfig link plus "/" plus chipId, so a null chipId is
        // appended as the text "null".
        String link = userApiContextModel.getData().getLink("vehicleconfig") + "/" + chipId;
        GetRequest request = new GetRequest<>(link, BaseDomain.class, headerHelper.getHeaders(),
                domain -> {
                    Utils.logd("config = " + domain);
                    requestVehicleImage(domain.getLink("image"));

                }, (error, requestError) -> handlePairingFailed(requestError, error.toString()));

        volleyHandler.getRequestQueue().add(request);
    }

    private void requestVehicleImage(String url) {
        if (!isAdded()) return;
        // Retrieve the image
        ImageRequest request = new ImageRequest(url, bitmap -> {
            if (!isAdded()) return;
            getListener().onVehiclePairingComplete(chipId);
            getPresenter().showPairingComplete(chipId, bluetoothName, bitmap);
            // Delays are in milliseconds: the paired-vehicle view at 1 s, then continue at 3 s.
            handler.postDelayed(showPairedVehicleRunnable, 1000);
            handler.postDelayed(continueRunnable, 3000);

        }, 0, 0, null, volleyError -> {
            if (!isAdded()) return;
            getListener().onVehiclePairingComplete(chipId);
            getPresenter().showPairingComplete(chipId, bluetoothName, null);
            handler.postDelayed(showPairedVehicleRunnable, 1000);
            handler.postDelayed(continueRunnable, 3000);

        });


        volleyHandler.getRequestQueue().add(request);

    }

    /**
     * Both config and image failure paths check isAdded first, so no presenter or listener call
     * reaches a removed fragment.
     */
    private void handlePairingFailed(RequestError requestError, String errorMessage) {
        if (!isAdded()) return;
        getPresenter().notifyPairingFailed(requestError, errorMessage);
        getListener().onVehiclePairingFailed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delayed paired view and continue must not run once the fragment is gone.
        handler.removeCallbacks(showPairedVehicleRunnable);
        handler.removeCallbacks(continueRunnable);
    }

    @Override
    public void onPairCompleteSeen() {
        // Cancels the pending continue so the listener is not told twice when the user continues
        // early.
        handler.removeCallbacks(continueRunnable);
        getListener().onContinueVehiclePairingClicked(chipId);
    }
}
