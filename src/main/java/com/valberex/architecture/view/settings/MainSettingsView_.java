/*
 * Builds a MainSettingsView in code and binds it to R.layout.view_main_settings. The constructor
 * registers the view with a private OnViewChangedNotifier and runs afterInject. build then calls
 * onFinishInflate, which inflates the layout into the view and fires that notifier. onViewChanged
 * stores the three unit and language buttons and attaches five click listeners before afterViews
 * runs. showUnits or showLanguage called before build has finished would find the buttons null.
 */
package com.valberex.architecture.view.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.valberex.architecture.R;
import com.valberex.architecture.component.settings.fragment.SettingsViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_main_settings, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class MainSettingsView_
        extends MainSettingsView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True after the first inflation, so later onFinishInflate calls only reach super.
     */
    private boolean alreadyInflated_ = false;

    public MainSettingsView_(Context context, SettingsViewListener listener) {
        super(context, listener);
        init_();
    }

    public static MainSettingsView build(Context context, SettingsViewListener listener) {
        MainSettingsView_ instance = new MainSettingsView_(context, listener);
        // Without this call a view built in code would stay empty, since Android invokes
        // onFinishInflate only after XML inflation.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_main_settings, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own while it registers. It is
        // then put back, so an outer view being built keeps receiving its own registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The result is cast, unchecked, to whatever type the caller assigns it to.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts require Button widgets under the ids; a missing id leaves the field null
        // instead.
        bSpeedUnit = (Button) hasViews.internalFindViewById(R.id.bSpeedUnit);
        bTemperatureUnit = (Button) hasViews.internalFindViewById(R.id.bTemperatureUnit);
        bLanguage = (Button) hasViews.internalFindViewById(R.id.bLanguage);
        // Each button is looked up again for its listener, and a button absent from the layout
        // simply gets none.
        View view_bSpeedUnit = hasViews.internalFindViewById(R.id.bSpeedUnit);
        if (view_bSpeedUnit != null) {
            view_bSpeedUnit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainSettingsView_.this.bSpeedUnitClicked();
                }
            });
        }
        View view_bTemperatureUnit = hasViews.internalFindViewById(R.id.bTemperatureUnit);
        if (view_bTemperatureUnit != null) {
            view_bTemperatureUnit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainSettingsView_.this.bTemperatureUnitClicked();
                }
            });
        }
        View view_bLanguage = hasViews.internalFindViewById(R.id.bLanguage);
        if (view_bLanguage != null) {
            view_bLanguage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainSettingsView_.this.bLanguageClicked();
                }
            });
        }
        // bDisplaySettings and bUserProfile are bound only to clicks, with no field.
        View view_bDisplaySettings = hasViews.internalFindViewById(R.id.bDisplaySettings);
        if (view_bDisplaySettings != null) {
            view_bDisplaySettings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainSettingsView_.this.bDisplaySettingsClicked();
                }
            });
        }
        View view_bUserProfile = hasViews.internalFindViewById(R.id.bUserProfile);
        if (view_bUserProfile != null) {
            view_bUserProfile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainSettingsView_.this.bUserProfileClicked();
                }
            });
        }
        // Runs last, so afterViews can rely on every field and listener.
        afterViews();
    }
}
