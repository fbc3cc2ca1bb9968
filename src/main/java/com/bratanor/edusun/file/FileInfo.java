/*
 * Holds one chat attachment's name, local path, server url, size in bytes and extension. Being
 * Serializable it can be written out whole, except the transient icon, which reads back as null
 * and has to be set again.
 */
package com.bratanor.edusun.file;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 聊天中的文件（文件、视频等）信息
 */
public class FileInfo implements Serializable {

	/**
	 * A fixed version id keeps already serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name; // 文件名
	private String path; // 本地路径
	private String url; // 服务器地址
	private long size; // 大小（字节）
	private String type; // 文件类型（扩展名）
	/**
	 * The icon is drawn from the type, so it is not carried when the info is serialized.
	 */
	private transient Drawable icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
