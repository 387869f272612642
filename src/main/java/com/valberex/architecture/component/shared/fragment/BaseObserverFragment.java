/*
 * Fragment base that ties model-listener bindings to visibility. Subclasses register their pairs
 * in bindModels when the activity is created. On each resume the bindings go live and every
 * listener is notified, and on each pause they are removed.
 */
package com.valberex.architecture.component.shared.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseObserverFragment extends Fragment {

    @Bean
    protected ModelListenerBinderImpl modelListenerBinder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration runs once here, while activation and removal repeat on every resume and
        // pause.
        bindModels();
    }

    @Override
    public void onResume() {
        super.onResume();
        modelListenerBinder.createAllBindings();

        // Notifying right after activation lets listeners redraw with data that changed while the
        // fragment was paused.
        modelListenerBinder.notifyAllListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        modelListenerBinder.removeAllBindings();
    }


    /**
     * Perform all binfdings of all models relevant for this fragment and bind them by the binding
     * methods.
     */
    protected abstract void bindModels();

    protected void bind(ObservableListener observableListener, Observable... observables) {
        modelListenerBinder.bind(observables, observableListener);
    }
}
