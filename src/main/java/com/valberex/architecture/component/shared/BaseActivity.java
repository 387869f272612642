package com.valberex.architecture.component.shared;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * Base of the activities: the models registered in bindModels are bound while the activity is
 * resumed, and the listeners get the current data on each resume.
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity {

    @Bean
    protected ModelListenerBinderImpl simpleModelListenerBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindModels();
    }

    @AfterViews
    protected void afterViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        simpleModelListenerBinder.createAllBindings();
        simpleModelListenerBinder.notifyAllListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        simpleModelListenerBinder.removeAllBindings();
    }

    /**
     * Registers the models of this activity by the bind methods.
     */
    protected abstract void bindModels();

    protected void bind(Observable observable, ObservableListener observableListener) {
        simpleModelListenerBinder.bind(observable, observableListener);
    }

    protected void bind(Observable[] observables, ObservableListener observableListener) {
        simpleModelListenerBinder.bind(observables, observableListener);
    }
}
