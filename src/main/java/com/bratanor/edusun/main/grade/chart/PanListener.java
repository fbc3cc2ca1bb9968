/*
 * Single no-argument callback for being told that a pan has been applied.
 */
package com.bratanor.edusun.main.grade.chart;

public interface PanListener {
    void panApplied();
}
