package com.valberex.architecture.component.shared;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.UnitPrinterBuilder;
import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.TopicHandler;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * This is the base class for all fragments acting as controller.
 * It contains access to the listener, the presenter and the model bindings.
 * <p>
 * All models have to be registered in bindModels.
 *
 * @param <L>: Listener interface of the listener / controller, which should be implemented by the owning activity of the child fragment class
 * @param <P>: The presenter interface implemented by the view of this fragment or of the parent fragment
 */
@EFragment
public abstract class BaseControllerFragment<L, P> extends Fragment {

    /**
     * Static, so every controller fragment shares one printer; it stays null until setUnitPrinters
     * is called.
     */
    protected static UnitPrinterBuilder.UnitPrinter unitPrinter;

    @Bean
    protected ModelListenerBinderImpl modelListenerBinder;
    @Bean(TopicHandlerImpl.class)
    protected TopicHandler topicHandler;
    @Bean
    public UserUnitsModel userUnitsModel;


    /**
     * Returns the listener controlling the fragment, which is the owning activity.
     * If the activity does not match the expected interface a runtime exception occurs.
     *
     * @return: returns the interface instance designed for the children fragment class.
     */
    protected L getListener() {
        Activity activity = getActivity();
        // The cast is unchecked because of erasure, so a wrong activity type fails only where the
        // result is used as L. It returns null while detached.
        return (L) activity;
    }

    /**
     * Returns the root view of this fragment as presenter.
     * If this fragment has no view, the view of the parent fragment is used.
     * Returns null if neither exists.
     */
    protected P getPresenter() {
        P presenter = null;
        // The fragment's own view takes precedence; the parent's view is used only when this
        // fragment has none.
        if (getView() != null) {
            // if there is a view, this view implements the presenterObject interface
            presenter = (P) getView();
        } else if (getParentFragment() != null) {
            // there is no view, but the parent is a fragment
            presenter = (P) getParentFragment().getView();
        }
        return presenter;
    }

    public static void setUnitPrinters(UnitPrinterBuilder.UnitPrinter unitPrinter) {
        BaseControllerFragment.unitPrinter = unitPrinter;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bindings are registered here once the activity exists, but they only become active in
        // onResume.
        bindModels();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bindings exist only between onResume and onPause, so changes made while paused are not
        // delivered. The notify afterwards brings the view up to date.
        modelListenerBinder.createAllBindings();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        modelListenerBinder.removeAllBindings();
    }

    @AfterInject
    protected void afterInject() { /* Keep empty */ }

    /**
     * Perform all binfdings of all models relevant for this fragment and bind them by the binding
     * methods.
     */
    protected abstract void bindModels();

    protected void bind(Observable observable, ObservableListener observableListener) {
        modelListenerBinder.bind(observable, observableListener);
    }

    protected void bind(ObservableListener observableListener, Observable... observables) {
        modelListenerBinder.bind(observables, observableListener);
    }

    protected void bind(Observable[] observable, ObservableListener observableListener) {
        modelListenerBinder.bind(observable, observableListener);
    }

    protected void bind(Observable observable, ObservableListener... observableListener) {
        modelListenerBinder.bind(observable, observableListener);
    }

    /**
     * Triggers an update and requests the listener to redraw the view without changing the model.
     * Needed for starting up the model for the first time, if it has content.
     */
    public void updateView() {
        // updateView is public and may run before injection has set the binder.
        if (modelListenerBinder != null) {
            modelListenerBinder.notifyAllListeners();
        }
    }

    /**
     * Invokes the onBackPressed method on all child fragments; if none consumes the event,
     * pops the child back stack if it is not empty.
     *
     * @return true if the event is consumed an no default action will happen. False if the default back action has to occur.
     */
    public boolean onBackPressed() {
        // The first child that consumes the event ends the search, and later children are not
        // asked. Nesting makes this recursive.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseControllerFragment) {
                if (((BaseControllerFragment) fragment).onBackPressed()) {
                    return true;
                }
            }
        }

        // There is no child consuming the event
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            // An empty child back stack lets the caller perform the default back action.
            return false;
        }

        // Whenever the child back stack has entries, the event is reported as consumed.
        getChildFragmentManager().popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }
}
