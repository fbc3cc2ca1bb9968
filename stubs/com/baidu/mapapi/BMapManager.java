/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only.
 * There is no map engine and no key server here: init always succeeds and reports the key
 * permission state to the listener at once (0 = accepted unless a test set another code).
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private static volatile int permissionState = 0;

    /** Only a test calls this: the permission code the next init reports (e.g. 300 = bad key). */
    public static void setTestPermissionState(int state) {
        permissionState = state;
    }

    private MKGeneralListener listener;

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onGetPermissionState(permissionState);
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
