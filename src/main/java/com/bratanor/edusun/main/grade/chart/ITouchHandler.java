/*
 * Contract for a touch consumer that accepts raw MotionEvents and keeps registrations of pan and
 * zoom listeners.
 */
package com.bratanor.edusun.main.grade.chart;

import android.view.MotionEvent;

public interface ITouchHandler {

    void addPanListener(PanListener listener);

    void addZoomListener(ZoomListener listener);

    boolean handleTouch(MotionEvent event);

    void removePanListener(PanListener listener);

    void removeZoomListener(ZoomListener listener);
}
