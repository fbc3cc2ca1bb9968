/*
 * Holds one serializable question entry: seven strings plus a list of strings and a list of the
 * imported type DS. No field has an initial value, so every getter returns null until its setter
 * runs. Both lists are stored and returned as the same objects the caller passes in, not copies.
 */
package com.bratanor.edusun.model;

import com.bratanor.xml.bean.DS;

import java.io.Serializable;
import java.util.List;

public class QuesInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String QID;
	private String CONTENT;
	private String CNAME;
	private String DCOUNT;
	private String CDATE;
	private String HURL;
	private List<String> IMGS;
	/**
	 * The field shares its name with its element type. Java keeps type names and variable names
	 * apart, so List<DS> still refers to the imported class.
	 */
	private List<DS> DS;
	private String SCONTENTE;

	public String getQID() {
		return QID;
	}

	public void setQID(String qID) {
		QID = qID;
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

	public String getDCOUNT() {
		return DCOUNT;
	}

	public void setDCOUNT(String dCOUNT) {
		DCOUNT = dCOUNT;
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

	public List<String> getIMGS() {
		return IMGS;
	}

	public void setIMGS(List<String> iMGS) {
		IMGS = iMGS;
	}

	public List<DS> getDS() {
		return DS;
	}

	public void setDS(List<DS> dS) {
		DS = dS;
	}

	public String getSCONTENTE() {
		return SCONTENTE;
	}

	public void setSCONTENTE(String sCONTENTE) {
		SCONTENTE = sCONTENTE;
	}

}
