/*
 * Callbacks for an applied zoom, which carries a ZoomEvent, and for a zoom reset.
 */
package com.bratanor.edusun.main.grade.chart;

public interface ZoomListener {

    public void zoomApplied(ZoomEvent event);

    public void zoomReset();
}
