/*
 * Subclass of ContactSupportFragment that fills its model, handler and network fields with
 * instances obtained from the hosting activity before the superclass onCreate runs. It also keeps
 * the inflated root view so views can be looked up by id, and provides a builder that makes
 * instances of this subclass.
 */
package com.valberex.architecture.component.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSupportFragment_
    extends ContactSupportFragment
    implements HasViews
{

    /**
     * Root view from the superclass; it is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null in both cases.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while fields are filled and the superclass onCreate
        // runs, so view-change listeners registered then attach here; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are set before super.onCreate, so the superclass code already sees them.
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
     * getActivity must be non-null here, which holds during onCreate. Each field gets its instance
     * for the activity, and afterInject runs only after every field is set.
     */
    private void init_(Bundle savedInstanceState) {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        userModel = UserModel_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are told only after the superclass has handled the new view, when lookups
        // through internalFindViewById can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactSupportFragment_.FragmentBuilder_ builder() {
        return new ContactSupportFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactSupportFragment_.FragmentBuilder_, ContactSupportFragment>
    {


        /**
         * Builds this subclass rather than the plain fragment so the field setup above runs, and
         * passes the builder's args bundle on as the fragment's arguments.
         */
        @Override
        public ContactSupportFragment build() {
            ContactSupportFragment_ fragment_ = new ContactSupportFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
