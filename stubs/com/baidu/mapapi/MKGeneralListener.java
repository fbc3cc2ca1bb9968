/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only.
 * Receives the map engine's network and key-permission reports from BMapManager.init.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
