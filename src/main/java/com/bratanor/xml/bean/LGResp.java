/*
 * Login reply holder: school and user ids, token, user name and image, a raw UTPL list, school
 * name, domain, and four further string settings. String fields default to "" and UTPL defaults to
 * null. A field the reply never fills therefore reads as "", except the list, which callers must
 * null-check.
 */
package com.bratanor.xml.bean;

import java.util.List;

public class LGResp {
	/**
	 * 学校id
	 */
	private String SCID = "";
	/**
	 * 用户id
	 */
	private String UID = "";
	private String TOKEN = "";
	private String UNM = "";
	private String UIMG = "";
	/**
	 * This is the only non-string field and the only one that starts null. setUTPL stores the
	 * caller's list itself.
	 */
	private List UTPL =null;
	/**
	 * 学校名称
	 */
	private String SN = "";
	/**
	 * 域名
	 */
	private String DM = "";
	private String IMSP = "";
	private String IMPO = "";
	private String FS = "";
	private String FSP = "";

	public String getSCID() {
		return SCID;
	}

	public void setSCID(String sCID) {
		SCID = sCID;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getTOKEN() {
		return TOKEN;
	}

	public void setTOKEN(String tOKEN) {
		TOKEN = tOKEN;
	}

	public String getUNM() {
		return UNM;
	}

	public void setUNM(String uNM) {
		UNM = uNM;
	}

	public String getUIMG() {
		return UIMG;
	}

	public void setUIMG(String uIMG) {
		UIMG = uIMG;
	}

	public List getUTPL() {
		return UTPL;
	}

	public void setUTPL(List uTPL) {
		UTPL = uTPL;
	}

	public String getSN() {
		return SN;
	}

	public void setSN(String sN) {
		SN = sN;
	}

	public String getDM() {
		return DM;
	}

	public void setDM(String dM) {
		DM = dM;
	}

	public String getIMSP() {
		return IMSP;
	}

	public void setIMSP(String iMSP) {
		IMSP = iMSP;
	}

	public String getIMPO() {
		return IMPO;
	}

	public void setIMPO(String iMPO) {
		IMPO = iMPO;
	}

	public String getFS() {
		return FS;
	}

	public void setFS(String fS) {
		FS = fS;
	}

	public String getFSP() {
		return FSP;
	}

	public void setFSP(String fSP) {
		FSP = fSP;
	}

}
