/*
 * Stand-in for the Baidu map SDK, which no package registry serves: members the app calls only.
 * A point of interest tapped on the map; the app only receives it, so it has no members.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
