/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only.
 * Draws nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

    public MyLocationOverlay(MapView mapView) {
    }

    /**
     * The data is dropped in this stub, while the real overlay keeps it to place the location mark
     * on the map.
     */
    public void setData(LocationData data) {
    }

    public void enableCompass() {
    }
}
