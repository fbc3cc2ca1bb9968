/*
 * Holds a zoom-in flag and a zoom rate, with no setters, for delivery to ZoomListener.zoomApplied.
 */
package com.bratanor.edusun.main.grade.chart;

public class ZoomEvent {

    private boolean mZoomIn;
    private float mZoomRate;

    public ZoomEvent(boolean zoomInEvent, float zoomrate) {
        super();
        mZoomIn = zoomInEvent;
        mZoomRate = zoomrate;
    }

    /**
     * @return the zoomIn
     */
    public boolean isZoomIn() {
        return mZoomIn;
    }

    /**
     * @return the zoomRate
     */
    public float getZoomRate() {
        return mZoomRate;
    }

}
