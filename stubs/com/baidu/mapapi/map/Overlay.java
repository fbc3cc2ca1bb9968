/*
 * Stand-in for the Baidu map SDK, which no package registry serves.
 * Common type of what MapView.getOverlays() holds; the app never calls it directly.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
