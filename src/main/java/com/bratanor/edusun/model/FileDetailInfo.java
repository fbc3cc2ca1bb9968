/*
 * Holds what the file server returns for an upload. File name, size and suffix can only be set.
 * Path and hash can also be read back.
 */
package com.bratanor.edusun.model;

/**
 * 文件服务器上传返回的文件信息
 */
public class FileDetailInfo {
	private String fileName;// 文件名
	private String size;// 大小
	private String suffix;// 后缀
	private String src;// 存放路径
	/**
	 * Only src and hashCode have getters, so these are the values callers use after an upload.
	 */
	private String hashCode;// 文件hash，拼在路径后

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getHashCode() {
		return hashCode;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}
}
