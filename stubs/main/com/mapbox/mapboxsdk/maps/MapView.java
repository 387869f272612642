// Stand-in for the Mapbox Maps SDK for Android's MapView (a native renderer that can't run here): a
// plain FrameLayout that draws no map. onCreate makes its MapboxMap, which keeps the camera, style
// and listeners and turns touches into the map's gestures; marker views are laid out as children.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private MapboxMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map != null) {
            return;
        }
        map = new MapboxMap(this);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Calls back at once when onCreate has made the map, else as soon as it does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map != null && map.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (map != null) {
            map.notifyCameraMoved();
        }
    }
}
