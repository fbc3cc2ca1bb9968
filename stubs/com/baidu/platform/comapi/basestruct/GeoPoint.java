/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only,
 * plus the two getters a test uses to read back where the map was centred.
 * A point in integer microdegrees (degrees * 1e6).
 */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
