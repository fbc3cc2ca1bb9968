/*
 * Seven task priority levels, declared UI tiers first, then DEFAULT, then background tiers.
 */
package com.bratanor.httpclient.http.task;

/**
 * priority level
 */
public enum Priority {

    UI_TOP, UI_NORMAL, UI_LOW, DEFAULT, BG_TOP, BG_NORMAL, BG_LOW

}
