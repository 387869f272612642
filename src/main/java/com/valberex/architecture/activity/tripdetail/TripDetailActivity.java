/*
 * Screen that shows a single trip: the tripDetailUrl extra is injected, and once the views exist a
 * TripDetailViewFragment built with that URL is added to fragmentContainer, unless a fragment with
 * its tag is already there.
 */
package com.valberex.architecture.activity.tripdetail;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.fragment.TripDetailViewFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@SuppressLint("Registered")
@EActivity(R.layout.activity_trip_details)
public class TripDetailActivity extends BaseActivity {

    /**
     * The tag is built from the class name and stays stable, so findFragmentByTag can find the
     * fragment the manager restores after the activity is recreated.
     */
    private final static String TRIP_DETAIL_VIEW_FRAGMENT_TAG = TripDetailActivity.class.getCanonicalName() + ".TRIP_DETAIL_VIEW_FRAGMENT_TAG";

    @Extra
    String tripDetailUrl;

    @Override
    protected void bindModels() {
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        showTripDetailFragment();
    }

    private void showTripDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TRIP_DETAIL_VIEW_FRAGMENT_TAG);
        // After recreation the restored fragment is already present, so adding another would stack
        // a duplicate.
        if (fragment != null) return;

        // The fragment is not put on the back stack, so back closes the activity;
        // commitAllowingStateLoss lets the add go through even after the state was saved.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0)
                .add(R.id.fragmentContainer, TripDetailViewFragment_.builder().tripDetailUrl(tripDetailUrl).build(), TRIP_DETAIL_VIEW_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish without a transition animation
        overridePendingTransition(0, 0);
    }
}
