/*
 * Holds one reply: its ID, text, author name and ID, time, avatar URL and a list of child
 * comments. It implements Serializable with a fixed version ID, so a populated child list
 * serializes only if its elements do too.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 回复
 */
public class RS implements Serializable {
	private static final long serialVersionUID = 1L;

	private String RID;     //回复ID
	private String CONTENT; //回复内容
	private String CNAME; //回复人名称
	private String CUID;  //回复人ID
	private String CDATE; //回复时间
	private String HURL;  //头像地址
	/**
	 * Null until set; the setter keeps the caller's list reference, so later changes to that list
	 * show here.
	 */
	private List<CRS> CRS; //子评论
	public String getRID() {
		return RID;
	}
	public void setRID(String rID) {
		RID = rID;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getCNAME() {
		return CNAME;
	}
	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}
	public String getCUID() {
		return CUID;
	}
	public void setCUID(String cUID) {
		CUID = cUID;
	}
	public String getCDATE() {
		return CDATE;
	}
	public void setCDATE(String cDATE) {
		CDATE = cDATE;
	}
	public String getHURL() {
		return HURL;
	}
	public void setHURL(String hURL) {
		HURL = hURL;
	}
	public List<CRS> getCRS() {
		return CRS;
	}
	public void setCRS(List<CRS> cRS) {
		CRS = cRS;
	}
}
