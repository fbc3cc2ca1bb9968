/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only,
 * plus getMapCenter() so a test can read where the controller moved it.
 * A plain View that draws no map; it keeps centre, zoom, overlays and its listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private static final String KEY_ZOOM = "mapview_zoom";
    private static final String KEY_LAT = "mapview_center_lat_e6";
    private static final String KEY_LON = "mapview_center_lon_e6";

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean builtInZoomControls;
    GeoPoint center;
    int zoomLevel;
    MKMapViewListener listener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        this.listener = listener;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void refresh() {
        invalidate();
    }

    /** Nothing runs in the background here, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs in the background here, so there is nothing to pause. */
    public void onPause() {
    }

    public void destroy() {
        overlays.clear();
        listener = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_ZOOM, zoomLevel);
        if (center != null) {
            outState.putInt(KEY_LAT, center.getLatitudeE6());
            outState.putInt(KEY_LON, center.getLongitudeE6());
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        zoomLevel = savedInstanceState.getInt(KEY_ZOOM, zoomLevel);
        if (savedInstanceState.containsKey(KEY_LAT)) {
            center = new GeoPoint(savedInstanceState.getInt(KEY_LAT), savedInstanceState.getInt(KEY_LON));
        }
    }

    /** The point the map was last centred on, or null before any move. */
    public GeoPoint getMapCenter() {
        return center;
    }
}
