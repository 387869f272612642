/*
 * Base for services that observe models. Once injection finishes, it builds a unit printer from
 * the stored unit settings and lets the subclass register its model-listener pairs. It then
 * activates those bindings and fires every listener once, so each starts from current data. The
 * bindings are removed again when the service is destroyed.
 */
package com.valberex.architecture.component.shared;

import android.app.Service;

import com.valberex.architecture.UnitPrinterBuilder;
import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.TopicHandler;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public abstract class BaseService extends Service {

    @Bean
    protected ModelListenerBinderImpl simpleModelListenerBinder;
    @Bean(TopicHandlerImpl.class)
    protected TopicHandler topicHandler;
    @Bean
    public UserUnitsModel userUnitsModel;

    protected UnitPrinterBuilder.UnitPrinter unitPrinter;


    @AfterInject
    protected void afterInject() {
        // The printer reflects the units at injection time; nothing here rebuilds it when
        // userUnitsModel changes later.
        UnitPrinterBuilder builder = new UnitPrinterBuilder();
        builder.setUnits(userUnitsModel.getData());
        unitPrinter = builder.build();


        // Bind to all conatined models and notify the listeners once
        bindModels();

        // bindModels runs before this call, so the pairs it registers already exist when the
        // bindings are activated.
        simpleModelListenerBinder.createAllBindings();
        updateView();
    }

    private void updateView() {
        simpleModelListenerBinder.notifyAllListeners();
    }

    /**
     * Perform all binding of all models relevant for this service and bind them by the binding
     * methods.
     */
    protected abstract void bindModels();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches all bindings so models stop notifying a destroyed service.
        simpleModelListenerBinder.removeAllBindings();
    }

    protected void bind(Observable observable, ObservableListener observableListener) {
        simpleModelListenerBinder.bind(observable, observableListener);
    }

    protected void bind(Observable[] observable, ObservableListener observableListener) {
        simpleModelListenerBinder.bind(observable, observableListener);
    }
}
