/*
 * One reply to a reply, stored as nine strings about the reply, its author and the person
 * answered. Every field has a setter, but only RID, CONTENT, CNAME, HURL and TUNAME have getters.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 子评论（回复的回复，RS的CRS）
 */
public class CRS implements Serializable {
	private static final long serialVersionUID = 1L;

	private String RID;// 回复id
	private String PRID;// 所属回复id
	private String CONTENT;// 回复内容
	private String CNAME;// 回复人名称
	private String CUID;// 回复人id
	private String HURL;// 回复人头像
	/**
	 * TUID, TUNAME and THURL describe the person answered, mirroring CUID, CNAME and HURL for the
	 * author.
	 */
	private String TUID;// 被回复人id
	private String TUNAME;// 被回复人名称
	private String THURL;// 被回复人头像

	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		RID = rID;
	}

	public void setPRID(String pRID) {
		PRID = pRID;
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

	public void setCUID(String cUID) {
		CUID = cUID;
	}

	public String getHURL() {
		return HURL;
	}

	public void setHURL(String hURL) {
		HURL = hURL;
	}

	public void setTUID(String tUID) {
		TUID = tUID;
	}

	public String getTUNAME() {
		return TUNAME;
	}

	public void setTUNAME(String tUNAME) {
		TUNAME = tUNAME;
	}

	public void setTHURL(String tHURL) {
		THURL = tHURL;
	}
}
