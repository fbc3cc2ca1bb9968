/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only,
 * plus getData() so a test can read where the marker is. Draws nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

    private final MapView mapView;
    private LocationData data;
    private boolean compassEnabled;

    public MyLocationOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public LocationData getData() {
        return data;
    }

    public void enableCompass() {
        compassEnabled = true;
    }
}
