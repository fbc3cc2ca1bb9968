/*
 * Describes one news detail as nine string fields with plain getters and setters. No value is
 * checked or converted. The class has its own NEWID field of the same name as SchoolNews.NEWID,
 * and nothing here makes the two agree. The class is Serializable, so a SchoolNews holding these
 * details can be serialized with them.
 */
package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;

public class SchoolNewsDetail implements Serializable{
	/**
	 * Keeping this number fixed lets previously serialized details load. Changing it makes objects
	 * written earlier fail to load.
	 */
	private static final long serialVersionUID = -886289682L;
	
	private String DETAILURL;
	private String DTID;
	private String NEWID;
	private String TITLE;
	private String ABSTRACTS;
	private String CONTENT;
	private String REDCOUNT;
	private String TIME;
	private String IMGURL;
	public String getDETAILURL() {
		return DETAILURL;
	}
	public void setDETAILURL(String dETAILURL) {
		DETAILURL = dETAILURL;
	}
	public String getDTID() {
		return DTID;
	}
	public void setDTID(String dTID) {
		DTID = dTID;
	}
	public String getNEWID() {
		return NEWID;
	}
	public void setNEWID(String nEWID) {
		NEWID = nEWID;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}
	public String getABSTRACTS() {
		return ABSTRACTS;
	}
	public void setABSTRACTS(String aBSTRACTS) {
		ABSTRACTS = aBSTRACTS;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getREDCOUNT() {
		return REDCOUNT;
	}
	public void setREDCOUNT(String rEDCOUNT) {
		REDCOUNT = rEDCOUNT;
	}
	public String getTIME() {
		return TIME;
	}
	public void setTIME(String tIME) {
		TIME = tIME;
	}
	public String getIMGURL() {
		return IMGURL;
	}
	public void setIMGURL(String iMGURL) {
		IMGURL = iMGURL;
	}

	
	
	@Override
	public String toString() {
		// All nine fields appear here, including the full CONTENT, so the output can be as long as
		// the content itself.
		return "SchoolNewsDetail [DETAILURL=" + DETAILURL + ", DTID=" + DTID
				+ ", NEWID=" + NEWID + ", TITLE=" + TITLE + ", ABSTRACTS="
				+ ABSTRACTS + ", CONTENT=" + CONTENT + ", REDCOUNT=" + REDCOUNT
				+ ", TIME=" + TIME + ", IMGURL=" + IMGURL + "]";
	}
	

}
