/*
 * Holds one serializable question entry with nine string fields and a list of strings, each with a
 * getter and setter. Every string defaults to "" except DCOUNT, which stays null until set. The
 * IMGS list also stays null until setIMGS runs.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;
import java.util.List;

public class NQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String QID = "";
	private String CUID = "";
	private String HIMG = "";
	private String CONTENT = "";
	private String DCOUNT;
	private String CNAME = "";
	private String CDATE = "";
	private String SCONTENT = "";
	private String TYPE = "";
	/**
	 * setIMGS stores the caller's list itself and getIMGS returns that same object. Changes made
	 * through either reference are therefore visible through the other.
	 */
	private List<String> IMGS;

	public String getQID() {
		return QID;
	}

	public void setQID(String qID) {
		QID = qID;
	}

	public String getCUID() {
		return CUID;
	}

	public void setCUID(String cUID) {
		CUID = cUID;
	}

	public String getHIMG() {
		return HIMG;
	}

	public void setHIMG(String hIMG) {
		HIMG = hIMG;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getDCOUNT() {
		return DCOUNT;
	}

	public void setDCOUNT(String dCOUNT) {
		DCOUNT = dCOUNT;
	}

	public String getCNAME() {
		return CNAME;
	}

	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}

	public String getCDATE() {
		return CDATE;
	}

	public void setCDATE(String cDATE) {
		CDATE = cDATE;
	}

	public String getSCONTENT() {
		return SCONTENT;
	}

	public void setSCONTENT(String sCONTENT) {
		SCONTENT = sCONTENT;
	}

	public List<String> getIMGS() {
		return IMGS;
	}

	public void setIMGS(List<String> iMGS) {
		IMGS = iMGS;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

}
