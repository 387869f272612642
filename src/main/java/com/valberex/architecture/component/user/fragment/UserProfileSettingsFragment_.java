/*
 * Extends UserProfileSettingsFragment to do its injection and view binding across the fragment
 * lifecycle. onCreate injects the shared beans while this fragment's notifier is installed
 * globally, so the fragment registers itself as its view listener. onCreateView keeps the root
 * view. onViewCreated fires the notifier, and onViewChanged then looks up the views, wires the
 * three buttons and calls afterViews. onDestroyView drops the root and the view fields.
 */
package com.valberex.architecture.component.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans of UserProfileSettingsFragment, calls afterInject, and keeps the content view for id lookups.
 * Create instances through builder().
 */
public final class UserProfileSettingsFragment_
        extends UserProfileSettingsFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Non-null only from onCreateView until onDestroyView; view lookups outside that span return
     * null.
     */
    private View contentView_;

    /**
     * This fragment's own notifier; onViewCreated fires it to run onViewChanged on this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed only for the injection, so init_ registers this fragment with
        // it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Injection happens before super.onCreate, so the beans are set by the time the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the type the caller expects decides T.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass is used if there is one; the annotated layout is
        // inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_user_profile_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        tvProfileName = null;
        tvProfileEmail = null;
        bStrava = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Beans are looked up through the activity, so this needs the fragment to be attached when
        // onCreate runs.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        userModel = UserModel_.getInstance_(getActivity());
        sessionModel = SessionModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the base class's view setup is complete before the view fields are
        // bound and afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserProfileSettingsFragment_.FragmentBuilder_ builder() {
        return new UserProfileSettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvProfileName = (TextView) hasViews.internalFindViewById(R.id.tvProfileName);
        tvProfileEmail = (TextView) hasViews.internalFindViewById(R.id.tvProfileEmail);
        bStrava = (Button) hasViews.internalFindViewById(R.id.bStrava);
        // Looked up again only to attach the click listener; if the view is missing, the listener
        // is skipped rather than causing a failure.
        View view_bStrava = hasViews.internalFindViewById(R.id.bStrava);
        if (view_bStrava != null) {
            view_bStrava.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileSettingsFragment_.this.bStravaClicked();
                }
            });
        }
        View view_bFacebookConnect = hasViews.internalFindViewById(R.id.bFacebookConnect);
        if (view_bFacebookConnect != null) {
            view_bFacebookConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileSettingsFragment_.this.bFacebookConnectClicked();
                }
            });
        }
        View view_bLogout = hasViews.internalFindViewById(R.id.bLogout);
        if (view_bLogout != null) {
            view_bLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileSettingsFragment_.this.bLogoutClicked();
                }
            });
        }
        // afterViews runs last, once every view field and click handler is in place.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<UserProfileSettingsFragment_.FragmentBuilder_, UserProfileSettingsFragment> {

        @Override
        public UserProfileSettingsFragment build() {
            // Building through the builder always yields the injecting subclass, with args taken
            // from the FragmentBuilder base.
            UserProfileSettingsFragment_ fragment_ = new UserProfileSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
