/*
 * Shows a debug view of one model: a semi-transparent text view with the last update time and the
 * model's text form, rewritten each time the model notifies this fragment. The subclass supplies
 * the model and how it is rendered. The fragment registers itself as a listener after injection
 * and unregisters on detach.
 */
package com.valberex.architecture.component.shared.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.Date;
import java.util.Objects;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BaseDebugFragment<T extends Model> extends Fragment implements ObservableListener {
    private TextView textView;
    private T model;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        textView = new TextView(getContext());
        // requireNonNull fails at once if the fragment has no context at this point.
        textView.setBackgroundColor(Utils.getWindowBackgroundColor(Objects.requireNonNull(getContext())));
        textView.setAlpha(0.8f);

        updateTextView();
        return textView;
    }

    @AfterInject
    protected void afterInject(){
        model = getModel();
        model.addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        model.removeListener(this);
    }

    @Override
    public void onDataChanged() {
        updateTextView();
    }

    @UiThread
    protected void updateTextView() {
        // Notifications can arrive before onCreateView has built the view; onCreateView fills in
        // the text itself once the view exists.
        if(textView == null) {
            return;
        }


        // When the model reports no data, the literal text null is shown, so modelToString is only
        // called while data is available.
        String modelToString = "null";
        if(model.isDataAvailable()) {
            modelToString = modelToString(model);
        }

        textView.setText(String.format("%s%s\n\n%s",getString(R.string.dbg_updated), new Date().toString(), modelToString));
    }

    protected abstract String modelToString(T model);

    protected abstract T getModel();
}
