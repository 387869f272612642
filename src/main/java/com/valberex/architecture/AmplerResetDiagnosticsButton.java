/*
 * A button that, once its beans are injected, listens for its own clicks and on each click sends a
 * Bluetooth write request with the value 7 to the characteristic that the vehicle config maps to
 * the assist level metric.
 */
package com.valberex.architecture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent;
import com.valberex.architecture.component.bluetooth.dataparser.domain.BluetoothWriteRequest;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.shared.Metric;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;

@EView
public class AmplerResetDiagnosticsButton extends AppCompatButton implements View.OnClickListener {

    @Bean
    ValberexUserVehicleDataParserComponent userVehicleDataParserComponent;
    @Bean
    VehicleConfigModel vehicleConfigModel;

    public AmplerResetDiagnosticsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void afterInject() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The target characteristic is looked up at click time, so it follows whatever config the
        // model holds then. The model must hold a characteristic for assist_level, or the chained
        // call cannot complete.
        userVehicleDataParserComponent.handleWriteRequest(new BluetoothWriteRequest(7L,
                vehicleConfigModel.getCharacteristicByMetric(Metric.assist_level).getUniqueIdentifier()));
    }
}
