package com.valberex.architecture.component.shared.component;

import android.content.Context;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.TopicHandler;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * This is the base class for all components interacting with a model.
 * It contains access to the context, the topic handler and the model bindings.
 * <p>
 * All models have to be registered in bindModels.
 */
@EBean
public abstract class BaseComponent {

    /**
     * Base for injected beans; bindings are created at injection and never removed by this class,
     * so they last as long as the bean.
     */
    @RootContext
    protected Context context;
    @Bean(TopicHandlerImpl.class)
    protected TopicHandler topicHandler;
    @Bean
    protected ModelListenerBinderImpl modelListenerBinder;

    @AfterInject
    protected void afterInject() {
        // The order matters: bindModels must register its pairs before createAllBindings activates
        // them. The notify then pushes the current data to every listener once.
        bindModels();
        modelListenerBinder.createAllBindings();
        modelListenerBinder.notifyAllListeners();
    }

    /**
     * Perform all binfdings of all models relevant for this component and bind them by the binding
     * methods.
     */
    protected abstract void bindModels();

    protected void bind(Observable observable, ObservableListener observableListener) {
        modelListenerBinder.bind(observable, observableListener);
    }

    protected void bind(Observable[] observable, ObservableListener observableListener) {
        modelListenerBinder.bind(observable, observableListener);
    }

    /**
     * Binds every listener in the array to the same observable.
     */
    protected void bind(Observable observable, ObservableListener... observableListener) {
        modelListenerBinder.bind(observable, observableListener);
    }
}
