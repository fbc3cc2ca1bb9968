/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only.
 * Moves and zooms its MapView at once (there is no animation); the view keeps the state.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private final MapView mapView;
    private boolean clickEnabled;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(int zoom) {
        mapView.zoomLevel = zoom;
        mapView.invalidate();
    }

    public void enableClick(boolean enabled) {
        clickEnabled = enabled;
    }

    /** Centres the map on the point and tells the map view listener the move is done. */
    public void animateTo(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
        if (mapView.listener != null) {
            mapView.listener.onMapAnimationFinish();
        }
    }
}
