/*
 * Base type whose property names DataCache uses to store and restore subclass fields by
 * reflection.
 */
package com.bratanor.data;

public abstract class CacheBean {
	public abstract String[] getProperties();
}
