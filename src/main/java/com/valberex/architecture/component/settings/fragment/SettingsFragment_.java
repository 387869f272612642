/*
 * Subclass of the settings fragment that injects its shared beans and tracks its content view for
 * lookups by id. onCreate installs this fragment's view-change notifier, fills the fields from the
 * host activity, runs the superclass onCreate and puts the earlier notifier back. When the view is
 * created the notifier fires, so view-dependent setup happens after the layout exists. builder()
 * creates instances carrying the builder's arguments.
 */
package com.valberex.architecture.component.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.settings.ValberexUserSettingsComponent_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_ extends SettingsFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingsFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Installing the notifier before injection means registrations made during init_ and
        // super.onCreate land on this fragment, not on whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before the view is created or after it is destroyed.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Reset after teardown so no lookup reaches views of a destroyed layout.
        contentView_ = null;
    }

    /**
     * The beans are taken from the attached activity, so this needs getActivity() to be non-null;
     * afterInject runs only after all five fields are set.
     */
    private void init_(Bundle savedInstanceState) {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        valberexUserSettingsComponent = ValberexUserSettingsComponent_.getInstance_(getActivity());
        userLanguageModel = UserLanguageModel_.getInstance_(getActivity());
        afterInject();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment>
    {


        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            // args is the argument bundle collected by FragmentBuilder.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
