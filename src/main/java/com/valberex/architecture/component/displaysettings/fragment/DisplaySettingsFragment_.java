/*
 * AndroidAnnotations subclass that carries out what the annotations on DisplaySettingsFragment ask
 * for. onCreate fetches the singleton beans and registers this fragment with its own notifier.
 * onCreateView inflates the layout if the base class gives no view. onViewCreated fires the
 * notifier, which calls onViewChanged to find the switch and radio buttons and route their clicks
 * to the base class handlers. onDestroyView drops every view reference, so the next view is looked
 * up afresh. Instances should come from builder(), so that this subclass rather than the plain
 * fragment is created.
 */
package com.valberex.architecture.component.displaysettings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.NightStateModel_;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans of DisplaySettingsFragment, calls afterInject, and keeps the content view for id lookups.
 * Create instances through builder().
 */
public final class DisplaySettingsFragment_
        extends DisplaySettingsFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView and the only place internalFindViewById searches; it is null
     * before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Collects the listeners registered during onCreate, this fragment among them, and calls them
     * once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while injecting, so the registration in init_
        // lands on it; the caller's notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans are already set when the base class's onCreate
        // uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_display_settings when the base class returns null;
        // attach is false because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_display_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views of the destroyed hierarchy are dropped so they are not kept; onViewChanged finds
        // the new ones when a view is created again.
        contentView_ = null;
        swNightMode = null;
        rbScreenNever = null;
        rbScreenNavigating = null;
        rbScreenAlways = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is a singleton tied to the application context, so the activity passed here
        // only supplies that context.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity());
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        nightStateModel = NightStateModel_.getInstance_(getActivity());
        screenTimeoutSettingStateModel = ScreenTimeoutSettingStateModel_.getInstance_(getActivity());
        // Called last, once every injected field is set.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super, so the view is complete when onViewChanged looks up widgets and sets
        // click listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DisplaySettingsFragment_.FragmentBuilder_ builder() {
        return new DisplaySettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swNightMode = (CompoundButton) hasViews.internalFindViewById(R.id.swNightMode);
        rbScreenNever = (RadioButton) hasViews.internalFindViewById(R.id.rbScreenNever);
        rbScreenNavigating = (RadioButton) hasViews.internalFindViewById(R.id.rbScreenNavigating);
        rbScreenAlways = (RadioButton) hasViews.internalFindViewById(R.id.rbScreenAlways);
        // Click listeners are set only on views the layout contains; a missing id leaves the field
        // null and gets no listener.
        View view_swNightMode = hasViews.internalFindViewById(R.id.swNightMode);
        if (view_swNightMode != null) {
            view_swNightMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplaySettingsFragment_.this.swNightModeClicked();
                }
            });
        }
        View view_rbScreenNever = hasViews.internalFindViewById(R.id.rbScreenNever);
        if (view_rbScreenNever != null) {
            view_rbScreenNever.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplaySettingsFragment_.this.rbScreenNeverClicked();
                }
            });
        }
        View view_rbScreenNavigating = hasViews.internalFindViewById(R.id.rbScreenNavigating);
        if (view_rbScreenNavigating != null) {
            view_rbScreenNavigating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplaySettingsFragment_.this.rbScreenNavigatingClicked();
                }
            });
        }
        View view_rbScreenAlways = hasViews.internalFindViewById(R.id.rbScreenAlways);
        if (view_rbScreenAlways != null) {
            view_rbScreenAlways.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplaySettingsFragment_.this.rbScreenAlwaysClicked();
                }
            });
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<DisplaySettingsFragment_.FragmentBuilder_, DisplaySettingsFragment> {

        @Override
        public DisplaySettingsFragment build() {
            DisplaySettingsFragment_ fragment_ = new DisplaySettingsFragment_();
            // Creates the subclass so that injection and view binding take place, passing on any
            // builder arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
