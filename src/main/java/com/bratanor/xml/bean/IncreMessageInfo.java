/*
 * Three strings kept together: mid and mType identify a record and mTime holds its last update.
 * All are text, so comparing times is up to the caller.
 */
package com.bratanor.xml.bean;

/**
 * 增量消息记录：某类消息（mType）下某个对象（mid）最后的更新时间
 */
public class IncreMessageInfo {
	private String mid;
	private String mType;
	private String mTime;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
}
