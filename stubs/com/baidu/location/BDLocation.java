/*
 * Stand-in for the Baidu location SDK, which no package registry serves: members the app calls only.
 * One position fix as LocationClient delivers it.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final float direction;

    BDLocation(double latitude, double longitude, String addrStr, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.direction = direction;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The street address, or null when the client was not asked for addresses. */
    public String getAddrStr() {
        return addrStr;
    }

    /** Heading in degrees. */
    public float getDerect() {
        return direction;
    }
}
