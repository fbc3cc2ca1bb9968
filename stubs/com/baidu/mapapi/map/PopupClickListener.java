/*
 * Stand-in for the Baidu map SDK, which no package registry serves.
 * Type of PopupOverlay's click listener; the app passes null, so no callback is declared.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
}
