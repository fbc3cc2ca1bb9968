/*
 * Stand-in for the Baidu location SDK, which no package registry serves: members the app calls only.
 * There is no positioning service here. The position is whatever a test set with setTestLocation;
 * with none set, start() delivers nothing. Fixes reach the registered listeners on the main
 * thread, the first right after start(), then every scan span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static volatile boolean hasTestFix;
    private static volatile double testLatitude;
    private static volatile double testLongitude;
    private static volatile String testAddress;

    /** Only a test calls this: the position (and address) every client reports from now on. */
    public static void setTestLocation(double latitude, double longitude, String address) {
        testLatitude = latitude;
        testLongitude = longitude;
        testAddress = address;
        hasTestFix = true;
    }

    /** Only a test calls this: back to no position, so clients deliver nothing. */
    public static void clearTestLocation() {
        hasTestFix = false;
        testAddress = null;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (hasTestFix) {
                String address = "all".equals(option.getAddrType()) ? testAddress : null;
                BDLocation fix = new BDLocation(testLatitude, testLongitude, address, 0f);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the real client, which uses it to reach its
     * positioning service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}
