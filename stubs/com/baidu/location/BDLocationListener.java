/*
 * Stand-in for the Baidu location SDK, which no package registry serves: members the app calls only.
 * Receives the fixes LocationClient delivers on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
