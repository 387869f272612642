/*
 * Concrete subclass that does the injection UserRegisteringFragment declares. In onCreate it fills
 * the shared beans and preferences, copies chipId and token from the arguments, and calls
 * afterInject, all before the base onCreate runs. It keeps the inflated root view so views can be
 * looked up by id while it exists. It also offers a builder that stores both arguments in the
 * bundle of a new instance.
 */
package com.valberex.architecture.component.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.notification.model.NotificationKeyModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserRegisteringFragment_
        extends UserRegisteringFragment
        implements HasViews {

    /**
     * These keys are used both by the builder when writing arguments and by
     * injectFragmentArguments_ when reading them.
     */
    public static final String CHIP_ID_ARG = "chipId";
    public static final String TOKEN_ARG = "token";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views that register during init_ and the base onCreate are sent to this fragment's own
        // notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so afterInject, and any automatic registration it
        // starts, also runs before it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is only
        // set between the two.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference means lookups after the view is destroyed return null instead of
        // reaching a stale view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read early and every bean is assigned before afterInject, which needs
        // token, chipId and the network beans.
        persistentStorage = new UserPersistentStorage_(getActivity());
        injectFragmentArguments_();
        // modelListenerBinder, topicHandler and userUnitsModel are fields of the base controller.
        // Each one is obtained per activity through getInstance_.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        sessionModel = SessionModel_.getInstance_(getActivity());
        notificationKeyModel = NotificationKeyModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        userApiContextModel = UserApiContextModel_.getInstance_(getActivity());
        // Called last because it may send a register request right away through the beans assigned
        // above.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists, so anything registered on this notifier can find its views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        // With no bundle or a missing key the field keeps its value, usually null. A missing token
        // therefore means no automatic registration.
        if (args_ != null) {
            if (args_.containsKey(CHIP_ID_ARG)) {
                chipId = args_.getString(CHIP_ID_ARG);
            }
            if (args_.containsKey(TOKEN_ARG)) {
                token = args_.getString(TOKEN_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, UserRegisteringFragment> {

        @Override
        public UserRegisteringFragment build() {
            // Returns the subclass, not the base fragment, so the injection above actually runs.
            UserRegisteringFragment_ fragment_ = new UserRegisteringFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ chipId(String chipId) {
            args.putString(CHIP_ID_ARG, chipId);
            return this;
        }

        public FragmentBuilder_ token(String token) {
            args.putString(TOKEN_ARG, token);
            return this;
        }
    }
}
