/*
 * Drives the navigation panel through four holders: address search, route calculation, route
 * choice and turn-by-turn. Presenter calls switch between the holders, fill the suggestions and
 * routes, and update the next turn, and every user action is reported to the listener given at
 * construction. showOnly makes one holder visible and hides the other three, whereas each hide
 * method hides a single holder without showing another. The text watcher is attached in afterViews
 * because the view fields are bound only after inflation.
 */
package com.valberex.architecture.view.navigationinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoViewListener;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoViewPresenter;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.NaviArrowView;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The route panel: the destination search with its suggestions, the route calculation, the
 * offered routes with Start, and during navigation the next turn with Exit. One part shows at a
 * time.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_navigation_info)
public class NavigationInfoView extends BaseView implements NavigationInfoViewPresenter {

    private final NavigationInfoViewListener listener;

    @ViewById
    View addressSearchHolder;
    @ViewById
    EditText etAddressSearch;
    @ViewById
    LinearLayout llSuggestions;
    @ViewById
    View calculatingHolder;
    @ViewById
    View routeDetailsHolder;
    @ViewById
    TextView tvDestinationAddress;
    @ViewById
    LinearLayout llRoutes;
    @ViewById
    View bStart;
    @ViewById
    View navigationHolder;
    @ViewById
    NaviArrowView naviArrow;
    @ViewById
    TextView tvNextStreet;
    @ViewById
    ProgressBar pbNextAdvice;

    public NavigationInfoView(Context context, NavigationInfoViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        etAddressSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is not forwarded, so clearing the field starts no search and leaves
                // the current suggestions in place.
                if (s.length() > 0) {
                    listener.onAddressSearchTextChanged(s.toString());
                }
            }
        });
    }

    @Click
    void bCancelSearchClicked() {
        listener.onCancelSearchClicked();
    }

    @Click
    void bCancelRouteCalculationClicked() {
        listener.onCancelRouteCalculationClicked();
    }

    @Click
    void bStartClicked() {
        listener.onStartClicked();
    }

    @Click
    void bExitClicked() {
        listener.onExitNavigationClicked();
    }

    private void showOnly(View part) {
        // For example, showOnly(calculatingHolder) makes that holder VISIBLE and sets the search,
        // route details and navigation holders to GONE. Passing any other view hides all four.
        for (View view : new View[]{addressSearchHolder, calculatingHolder, routeDetailsHolder, navigationHolder}) {
            view.setVisibility(view == part ? VISIBLE : GONE);
        }
    }

    @Override
    public void showAddressSearch() {
        showOnly(addressSearchHolder);
    }

    @Override
    public void openKeyboard() {
        // Focus comes first, because the input method is shown for the focused editor.
        etAddressSearch.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etAddressSearch, 0);
    }

    @Override
    public void notifyLocationNotAvailable() {
        Toast.makeText(getContext(), R.string.text_location_not_available, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPercentageToNextAdvice(float percentage) {
        // Rounds to the nearest int for the bar: 42.6 gives 43 and 42.4 gives 42.
        pbNextAdvice.setProgress(Math.round(percentage));
    }

    @Override
    public void displayAddressSuggestions(List<MyAddress> addresses) {
        // Old suggestions are removed first, so each call replaces the list.
        llSuggestions.removeAllViews();
        for (MyAddress address : addresses) {
            // With a null root, inflate returns the layout's root view itself, and that root must
            // be a TextView for this cast.
            TextView suggestion = (TextView) inflate(getContext(), R.layout.item_address_suggestion, null);
            suggestion.setText(address.getAddress());
            suggestion.setOnClickListener(v -> {
                // A tap clears all suggestions before it reports the chosen address.
                llSuggestions.removeAllViews();
                listener.onAddressSelectedBySearch(address);
            });
            llSuggestions.addView(suggestion);
        }
    }

    @Override
    public void notifyDestinationTooFar() {
        Toast.makeText(getContext(), R.string.text_destination_too_far, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCalculatingRouteProgress() {
        showOnly(calculatingHolder);
    }

    @Override
    public void hideCalculatingRouteProgress() {
        // Only hides this holder; which part shows next is left to the following presenter call.
        calculatingHolder.setVisibility(GONE);
    }

    @Override
    public void hideRouteDetails() {
        routeDetailsHolder.setVisibility(GONE);
    }

    @Override
    public void showExitNavigationConfirmationDialog() {
        // The negative button's handler is empty, so the dialog closes and nothing is reported.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.btn_exit_navigation, (dialog, which) -> listener.onExitNavigationConfirmed())
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> { });
        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_exit_navigation));
    }

    @Override
    public void notifyNoRoutesFound() {
        Toast.makeText(getContext(), R.string.text_no_routes_found, Toast.LENGTH_LONG).show();
    }

    /**
     * One row per route; the first is highlighted, a tap highlights another.
     */
    @Override
    public void showRouteDetails(List<RouteDetails> routes) {
        showOnly(routeDetailsHolder);
        llRoutes.removeAllViews();
        for (RouteDetails route : routes) {
            TextView row = (TextView) inflate(getContext(), R.layout.item_route_details, null);
            // text_route_details takes five arguments in this order: distance, ascent, descent,
            // highest point and lowest point.
            row.setText(getResources().getString(R.string.text_route_details, route.getDistanceString(), route.getTotalAscentString(),
                    route.getTotalDescentString(), route.getHighestPointString(), route.getLowestPointString()));
            row.setOnClickListener(v -> highlight(row, route));
            llRoutes.addView(row);
        }
        // The first route is highlighted at once, which also reports it to the listener, just as a
        // tap would.
        highlight(llRoutes.getChildAt(0), routes.get(0));
    }

    private void highlight(View row, RouteDetails route) {
        for (int i = 0; i < llRoutes.getChildCount(); i++) {
            // Selects the given row and clears every other one, so exactly one row shows as
            // selected.
            llRoutes.getChildAt(i).setSelected(llRoutes.getChildAt(i) == row);
        }
        listener.onRouteHighlighted(route);
    }

    @Override
    public void notifyRouteCalculationFailed() {
        Toast.makeText(getContext(), R.string.text_route_calculation_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDestinationAddress(String address) {
        tvDestinationAddress.setText(address);
    }

    @Override
    public void setRouteAngle(double angle, String type, String modifier, double roundaboutDegrees, String drivingSide) {
        // The cast truncates toward zero: 45.9 becomes 45 and -45.9 becomes -45.
        naviArrow.setAngle((int) angle, type, modifier, roundaboutDegrees, drivingSide);
    }

    @Override
    public void setNextStreetName(String streetName) {
        tvNextStreet.setText(streetName);
    }

    @Override
    public void showNavigationInfo() {
        showOnly(navigationHolder);
    }

    @Override
    public void showRouteCalculationInfo() {
        // Only hides the turn-by-turn holder; no other holder is shown.
        navigationHolder.setVisibility(GONE);
    }
}
