/*
 * Extends LoginViewFragment to fill its annotated fields. In onCreate it registers itself for
 * view-change notifications and reads the prefill arguments. In onViewCreated it looks up ivLogo,
 * etPassword and etEmail by id inside the created view and then calls afterViews. In onDestroyView
 * it clears those references. FragmentBuilder_ stores the prefill values in the arguments bundle
 * under the same keys that injectFragmentArguments_ reads back.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valberex.architecture.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("ALL")
public final class LoginViewFragment_
        extends LoginViewFragment
        implements HasViews, OnViewChangedListener
{

    public static final String PREFILL_EMAIL_ARG = "prefillEmail";
    public static final String PREFILL_PASS_ARG = "prefillPass";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in only around init_, so the listener registered
        // there lands in onViewChangedNotifier_. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so prefillEmail and prefillPass are already set when
        // the base class code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, every lookup yields null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Keeps the view built by the base class so that internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view tree be freed while the fragment
        // instance itself lives on.
        this.contentView_ = null;
        this.ivLogo = null;
        this.etPassword = null;
        this.etEmail = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying only after super.onViewCreated means the binding in onViewChanged sees the
        // finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginViewFragment_.FragmentBuilder_ builder() {
        return new LoginViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        etPassword = hasViews.internalFindViewById(R.id.etPassword);
        etEmail = hasViews.internalFindViewById(R.id.etEmail);
        // The fields are bound before afterViews runs, because afterViews reads ivLogo, etEmail
        // and etPassword.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves the field unchanged, which is null unless set earlier. A key
            // stored with a null value sets the field to null.
            if (args_.containsKey(PREFILL_EMAIL_ARG)) {
                prefillEmail = args_.getString(PREFILL_EMAIL_ARG);
            }
            if (args_.containsKey(PREFILL_PASS_ARG)) {
                prefillPass = args_.getString(PREFILL_PASS_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<LoginViewFragment_.FragmentBuilder_, LoginViewFragment> {

        @Override
        public LoginViewFragment build() {
            // The builder returns this subclass typed as LoginViewFragment, and the accumulated
            // args bundle becomes its arguments.
            LoginViewFragment_ fragment_ = new LoginViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LoginViewFragment_.FragmentBuilder_ prefillEmail(String prefillEmail) {
            args.putString(PREFILL_EMAIL_ARG, prefillEmail);
            return this;
        }

        public LoginViewFragment_.FragmentBuilder_ prefillPass(String prefillPass) {
            args.putString(PREFILL_PASS_ARG, prefillPass);
            return this;
        }

    }

}
