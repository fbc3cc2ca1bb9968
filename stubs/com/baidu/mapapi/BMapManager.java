/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only.
 * There is no map engine and no key server here: init always succeeds and reports the key
 * permission state to the listener at once (0 = accepted).
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private MKGeneralListener listener;

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
