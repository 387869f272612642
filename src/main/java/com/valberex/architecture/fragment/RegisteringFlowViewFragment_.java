/*
 * Generated subclass that injects the token argument, the system LayoutInflater and two views into
 * RegisteringFlowViewFragment. During onCreate it registers itself on its own notifier and fills
 * token and layoutInflater before super.onCreate. After onViewCreated, that notifier calls
 * onViewChanged, which looks up ivLogo and registeringFlowIndicator in the content view and then
 * calls afterViews. onDestroyView drops the content view and both view references.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.widget.FlowIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds views, the system inflater and the token argument for RegisteringFlowViewFragment. Create
 * instances through builder().
 */
@SuppressWarnings("ALL")
public final class RegisteringFlowViewFragment_
        extends RegisteringFlowViewFragment
        implements HasViews, OnViewChangedListener
{

    public static final String TOKEN_ARG = "token";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so the listener registration in init_ lands on
        // it; the second replaceNotifier call restores the earlier notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null while no content view is held, so a view looked up then is also null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // The view fields are nulled together with the content view, so no reference into the
        // destroyed hierarchy is kept until onViewChanged binds them again.
        this.ivLogo = null;
        this.registeringFlowIndicator = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate made current, which is this instance's own.
        // Without this call onViewChanged would never run and the views would stay unbound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs a non-null activity, which a fragment has once it is attached and receives
        // onCreate.
        layoutInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the parent's onViewCreated, once the content view has been
        // stored by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisteringFlowViewFragment_.FragmentBuilder_ builder() {
        return new RegisteringFlowViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        registeringFlowIndicator = hasViews.internalFindViewById(R.id.registeringFlowIndicator);
        // Called after both view fields are assigned, so afterViews can use them; it runs again
        // for every newly created view.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // An absent key leaves token unchanged, which is null on a fresh instance.
            if (args_.containsKey(TOKEN_ARG)) {
                token = args_.getString(TOKEN_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<RegisteringFlowViewFragment_.FragmentBuilder_, RegisteringFlowViewFragment> {

        @Override
        public RegisteringFlowViewFragment build() {
            RegisteringFlowViewFragment_ fragment_ = new RegisteringFlowViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RegisteringFlowViewFragment_.FragmentBuilder_ token(String token) {
            // Writes under TOKEN_ARG, the key that injectFragmentArguments_ reads.
            args.putString(TOKEN_ARG, token);
            return this;
        }
    }
}
