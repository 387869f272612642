/*
 * Builds the concrete TripDetailView and binds its layout. The constructor runs afterInject with
 * this instance's notifier installed. build() then calls onFinishInflate, which inflates
 * view_trip_details into this view once and notifies the notifier. That notice reaches
 * onViewChanged, which looks up every @ViewById field by id, wires the click handlers and only
 * then calls afterViews, because the fields are null until they are bound.
 */
package com.valberex.architecture.view.tripdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.trip.fragment.TripDetailViewListener;
import com.valberex.architecture.widget.MapViewWidget;
import com.valberex.architecture.widget.TripGraphView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The two-argument constructor is not one Android can inflate from XML, so the lint warning is
 * suppressed.
 */
@SuppressLint("ViewConstructor")
public final class TripDetailView_
        extends TripDetailView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes inflation and binding happen at most once, even if onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    public TripDetailView_(Context context, TripDetailViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * Use this rather than the constructor, because the constructor alone leaves the layout
     * uninflated and the fields null.
     */
    public static TripDetailView build(Context context, TripDetailViewListener listener) {
        TripDetailView_ instance = new TripDetailView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_trip_details, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this view's notifier while afterInject runs, so listeners registered in that time
     * attach to this instance. The previous notifier is then restored so the shared static state
     * is unchanged for other views.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The unchecked cast lets callers assign the result to any View type; a mismatched id fails
     * with a ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Views missing from the layout are left null and get no click listener instead of failing.
     * afterViews is called last because it relies on the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tripGraphView = (TripGraphView) hasViews.internalFindViewById(R.id.tripGraphView);
        mapViewWidget = (MapViewWidget) hasViews.internalFindViewById(R.id.mapViewWidget);
        llHolderRight = (LinearLayout) hasViews.internalFindViewById(R.id.llHolderRight);
        llHolderLeft = (LinearLayout) hasViews.internalFindViewById(R.id.llHolderLeft);
        vfContent = (ViewFlipper) hasViews.internalFindViewById(R.id.vfContent);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        bFavorite = hasViews.internalFindViewById(R.id.bFavorite);
        bUnfavorite = hasViews.internalFindViewById(R.id.bUnfavorite);
        share_trip = hasViews.internalFindViewById(R.id.share_trip);
        slidingUpPanelLayout = (SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.slidingUpPanelLayout);
        if (bFavorite != null) {
            bFavorite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripDetailView_.this.bFavoriteClicked();
                }
            });
        }
        if (bUnfavorite != null) {
            bUnfavorite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripDetailView_.this.bUnfavoriteClicked();
                }
            });
        }
        if (share_trip != null) {
            share_trip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripDetailView_.this.share_tripClicked();
                }
            });
        }
        afterViews();
    }

}
