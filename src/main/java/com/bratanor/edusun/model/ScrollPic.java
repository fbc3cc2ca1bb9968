/*
 * Holds one home-page scrolling picture as three String fields, each starting as an empty string,
 * so the getters never return null unless a setter stored null.
 */
package com.bratanor.edusun.model;

/**
 * 首页滚动图片
 */
public class ScrollPic{
	private String PURL = "";
	private String PTLE = "";
	private String SID = "";
	public String getPURL() {
		return PURL;
	}
	public void setPURL(String pURL) {
		PURL = pURL;
	}
	public String getPTLE() {
		return PTLE;
	}
	public void setPTLE(String pTLE) {
		PTLE = pTLE;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
}
