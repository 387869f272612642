package com.valberex.architecture;

import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Hands the controller fragments a UnitPrinter for the user's units, and a new one whenever the
 * units change.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UnitPrinterHandler {

    @Bean
    UserUnitsModel userUnitsModel;

    @AfterInject
    void afterInject() {
        userUnitsModel.addListener(this::updateUnitPrinters);
        updateUnitPrinters();
    }

    private void updateUnitPrinters() {
        UnitPrinterBuilder builder = new UnitPrinterBuilder();
        builder.setUnits(userUnitsModel.getData());
        BaseControllerFragment.setUnitPrinters(builder.build());
    }
}
