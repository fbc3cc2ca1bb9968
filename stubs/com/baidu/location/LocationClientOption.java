/*
 * Stand-in for the Baidu location SDK, which no package registry serves: members the app calls only.
 * The request settings LocationClient reads (scan span and address type; the rest are kept only).
 */
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps;
    private String addrType;
    private String coorType;
    private int priority;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** "all" asks for the street address with each fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Milliseconds between fixes; under 1000 asks for a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    String getAddrType() {
        return addrType;
    }

    int getScanSpan() {
        return scanSpan;
    }
}
