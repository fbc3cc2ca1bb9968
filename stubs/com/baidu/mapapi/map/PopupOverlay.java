/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only
 * (the app only constructs it and never shows it). Draws nothing.
 */
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {

    private final MapView mapView;
    private final PopupClickListener listener;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }
}
