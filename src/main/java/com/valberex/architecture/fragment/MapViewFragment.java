package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.map.fragment.MapFragment;
import com.valberex.architecture.component.map.fragment.MapFragment_;
import com.valberex.architecture.view.map.MapView;

import org.androidannotations.annotations.EFragment;

/**
 * The map screen with MapFragment as its main child, its buttons (search, follow, 2D/3D,
 * day/night) and the holder of the route panel.
 */
@EFragment
public class MapViewFragment extends SimpleViewFragment<MapFragment> {

    private static final String MAP_FRAGMENT_TAG = "com.valberex.architecture.fragment.MapViewFragment.MAP_FRAGMENT_TAG";

    private MapView mapView;

    @Override
    protected MapFragment createMainFragment() {
        return MapFragment_.builder().build();
    }

    @Override
    protected View createView(Context context) {
        mapView = (MapView) LayoutInflater.from(context).inflate(R.layout.view_map, null);
        // The map calls its listener once its style loads, so the listener is set right away.
        mapView.setListener(fragment);
        mapView.findViewById(R.id.bSearch).setOnClickListener(v -> fragment.onSearchClicked());
        mapView.findViewById(R.id.bFollowLocation).setOnClickListener(v -> fragment.onFollowLocationClicked());
        mapView.findViewById(R.id.bMapStyle3D).setOnClickListener(v -> fragment.onMapStyle3DClicked());
        mapView.findViewById(R.id.bNightStyle).setOnClickListener(v -> fragment.onNightStyleClicked());
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    public MapFragment getMapFragment() {
        return fragment;
    }

    @Override
    protected String getMainFragmentTag() {
        return MAP_FRAGMENT_TAG;
    }
}
