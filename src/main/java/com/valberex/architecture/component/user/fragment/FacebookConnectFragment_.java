/*
 * Subclass of FacebookConnectFragment that sets its model, handler, network and network-state
 * fields from instances tied to the hosting activity before the superclass onCreate runs. It also
 * holds the root view returned by onCreateView for id lookups and offers a builder that creates
 * this subclass with the given arguments.
 */
package com.valberex.architecture.component.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacebookConnectFragment_
    extends FacebookConnectFragment
    implements HasViews
{

    /**
     * Holds the superclass's root view between onCreateView and onDestroyView; outside that span
     * it is null and internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes this fragment's notifier current while fields are set and the superclass
        // onCreate runs, collecting listeners registered then; afterwards the earlier notifier is
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Setting fields first means the superclass onCreate already has every injected value.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    /**
     * Runs during onCreate, where getActivity is non-null; each field gets its instance for that
     * activity, and afterInject is called once all seven are set.
     */
    private void init_(Bundle savedInstanceState) {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        userModel = UserModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        networkStateModel = NetworkStateModel_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the superclass has handled the new view, so listeners can find views
        // through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FacebookConnectFragment_.FragmentBuilder_ builder() {
        return new FacebookConnectFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FacebookConnectFragment_.FragmentBuilder_, FacebookConnectFragment>
    {


        @Override
        public FacebookConnectFragment build() {
            // Creates this subclass, not the superclass, so the field setup runs, and attaches the
            // builder's args bundle as the fragment's arguments.
            FacebookConnectFragment_ fragment_ = new FacebookConnectFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
