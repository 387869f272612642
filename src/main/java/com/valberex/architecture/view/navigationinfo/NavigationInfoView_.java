/*
 * Builds a NavigationInfoView in code and connects it to its layout. The constructor registers the
 * view with its own OnViewChangedNotifier. build then calls onFinishInflate, which inflates
 * R.layout.view_navigation_info into the view and fires that notifier. The notifier calls
 * onViewChanged, which fills the inherited fields by id, attaches click listeners that forward to
 * the parent's click methods, and runs afterViews last. Fields stay null until onFinishInflate has
 * run, so instances should come from build rather than the bare constructor.
 */
package com.valberex.architecture.view.navigationinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ProgressBar;
import com.valberex.architecture.widget.NaviArrowView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_navigation_info, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class NavigationInfoView_
        extends NavigationInfoView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stops a second onFinishInflate call from inflating the layout and attaching the listeners
     * again.
     */
    private boolean alreadyInflated_ = false;

    public NavigationInfoView_(Context context, NavigationInfoViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * A view made in code is not inflated from XML, so Android never calls onFinishInflate on it;
     * calling it here is what inflates the layout and binds the fields.
     */
    public static NavigationInfoView build(Context context, NavigationInfoViewListener listener) {
        NavigationInfoView_ instance = new NavigationInfoView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_navigation_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current before, and it is put back after
        // registration. A view built while another is being set up therefore does not take over
        // the outer view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of another type fails only at the caller's assignment,
        // with a ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the layout lacks, so any of these fields may stay
        // null. The casts also fail if the layout uses a different widget type under one of these
        // ids.
        addressSearchHolder = hasViews.internalFindViewById(R.id.addressSearchHolder);
        etAddressSearch = (EditText) hasViews.internalFindViewById(R.id.etAddressSearch);
        llSuggestions = (LinearLayout) hasViews.internalFindViewById(R.id.llSuggestions);
        calculatingHolder = hasViews.internalFindViewById(R.id.calculatingHolder);
        routeDetailsHolder = hasViews.internalFindViewById(R.id.routeDetailsHolder);
        tvDestinationAddress = (TextView) hasViews.internalFindViewById(R.id.tvDestinationAddress);
        llRoutes = (LinearLayout) hasViews.internalFindViewById(R.id.llRoutes);
        bStart = hasViews.internalFindViewById(R.id.bStart);
        navigationHolder = hasViews.internalFindViewById(R.id.navigationHolder);
        naviArrow = (NaviArrowView) hasViews.internalFindViewById(R.id.naviArrow);
        tvNextStreet = (TextView) hasViews.internalFindViewById(R.id.tvNextStreet);
        pbNextAdvice = (ProgressBar) hasViews.internalFindViewById(R.id.pbNextAdvice);
        // Each button gets a listener only if the layout contains it. bStart is looked up again
        // here, although it is already stored in its field.
        View view_bCancelSearch = hasViews.internalFindViewById(R.id.bCancelSearch);
        if (view_bCancelSearch != null) {
            view_bCancelSearch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationInfoView_.this.bCancelSearchClicked();
                }
            });
        }
        View view_bCancelRouteCalculation = hasViews.internalFindViewById(R.id.bCancelRouteCalculation);
        if (view_bCancelRouteCalculation != null) {
            view_bCancelRouteCalculation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationInfoView_.this.bCancelRouteCalculationClicked();
                }
            });
        }
        View view_bStart = hasViews.internalFindViewById(R.id.bStart);
        if (view_bStart != null) {
            view_bStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationInfoView_.this.bStartClicked();
                }
            });
        }
        View view_bExit = hasViews.internalFindViewById(R.id.bExit);
        if (view_bExit != null) {
            view_bExit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationInfoView_.this.bExitClicked();
                }
            });
        }
        // Runs last, so it sees every field and listener already in place.
        afterViews();
    }
}
