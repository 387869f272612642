/*
 * Subclass of TopMenuFragment that the host must use; it also inflates the layout and wires the
 * click handlers. onCreate makes this fragment's own notifier current while init_ runs, so the
 * registration in init_ goes to it, and then restores the previous notifier. onCreateView keeps
 * the content view. onViewCreated fires the notifier, and its callback looks up each button by id,
 * attaches a listener that calls the matching click method, and finally calls afterViews. The kept
 * content view is cleared in onDestroyView.
 */
package com.valberex.architecture.component.menu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.component.menu.ValberexUserMenuComponent_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.support.ValberexUserSupportComponent_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans of TopMenuFragment, calls afterInject, and keeps the content view for id lookups.
 * Create instances through builder().
 */
public final class TopMenuFragment_
        extends TopMenuFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Non-null only between onCreateView and onDestroyView. Lookups outside that span return null.
     */
    private View contentView_;

    /**
     * One notifier per fragment, so only this fragment's listeners run when its view is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, registerOnViewChangedListener in init_ attaches to it.
        // Each singleton's getInstance_ inside init_ swaps in null around its own construction and
        // then puts this notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so code after onCreate sees the same
        // notifier as before the call.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists. The unchecked cast gives back whatever View subtype
        // the caller expects.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one. Otherwise it inflates fragment_top_menu
        // without attaching it to the container, since the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_top_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference after the view is destroyed stops later lookups from reaching a
        // view that is gone.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this fragment as the view-changed listener on the notifier made current in
        // onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Singletons are fetched through the activity. The ones shown in this document keep only
        // the application context.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        valberexUserMenuComponent = ValberexUserMenuComponent_.getInstance_(getActivity());
        valberexUserSupportComponent = ValberexUserSupportComponent_.getInstance_(getActivity());
        // Runs once every injected field is set.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so onViewChanged sees the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TopMenuFragment_.FragmentBuilder_ builder() {
        return new TopMenuFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup tolerates a missing id. If the layout lacks a button, no listener is set and
        // no error is raised.
        View view_bSettings = hasViews.internalFindViewById(R.id.bSettings);
        if (view_bSettings != null) {
            view_bSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the click method on the fragment instance, not on the clicked view.
                    TopMenuFragment_.this.bSettingsClicked();
                }
            });
        }
        View view_bVehicleSettings = hasViews.internalFindViewById(R.id.bVehicleSettings);
        if (view_bVehicleSettings != null) {
            view_bVehicleSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopMenuFragment_.this.bVehicleSettingsClicked();
                }
            });
        }
        View view_bContactSupport = hasViews.internalFindViewById(R.id.bContactSupport);
        if (view_bContactSupport != null) {
            view_bContactSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopMenuFragment_.this.bContactSupportClicked();
                }
            });
        }
        View view_bFacebookLink = hasViews.internalFindViewById(R.id.bFacebookLink);
        if (view_bFacebookLink != null) {
            view_bFacebookLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopMenuFragment_.this.bFacebookLinkClicked();
                }
            });
        }
        View view_bInstagramLink = hasViews.internalFindViewById(R.id.bInstagramLink);
        if (view_bInstagramLink != null) {
            view_bInstagramLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopMenuFragment_.this.bInstagramLinkClicked();
                }
            });
        }
        View view_bWebLink = hasViews.internalFindViewById(R.id.bWebLink);
        if (view_bWebLink != null) {
            view_bWebLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopMenuFragment_.this.bWebLinkClicked();
                }
            });
        }
        View view_bTwitterLink = hasViews.internalFindViewById(R.id.bTwitterLink);
        if (view_bTwitterLink != null) {
            view_bTwitterLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopMenuFragment_.this.bTwitterLinkClicked();
                }
            });
        }
        // afterViews comes last, once every button is wired, so the contact-support child is added
        // with its button already clickable.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<TopMenuFragment_.FragmentBuilder_, TopMenuFragment> {

        @Override
        public TopMenuFragment build() {
            // Always builds the subclass, so the onCreate injection and the view binding take
            // place.
            TopMenuFragment_ fragment_ = new TopMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
