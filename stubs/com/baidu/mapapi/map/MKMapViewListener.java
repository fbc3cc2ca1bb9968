/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only.
 * Map events a MapView reports to the listener given to regMapViewListener.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

    void onMapMoveFinish();

    void onClickMapPoi(MapPoi poi);

    void onMapAnimationFinish();

    void onGetCurrentMap(Bitmap bitmap);
}
