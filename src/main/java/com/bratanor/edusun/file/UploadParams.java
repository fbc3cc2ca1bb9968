/*
 * Pairs the filename to send with the local path to read, one per file part of a MultiPartUploader
 * upload.
 */
package com.bratanor.edusun.file;

/**
 * 上传的一个文件：文件名和本地路径
 */
public class UploadParams {

	private String name;
	private String path;

	public UploadParams(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
