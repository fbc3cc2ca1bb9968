/*
 * Holds six strings for a question record behind upper-case accessors. The fields have no initial
 * value, so every getter returns null until its setter runs.
 */
package com.bratanor.edusun.model;

public class ClassQuestion {
	private String id;
	private String picurl;
	private String content;
	private String subname;
	private String creatontime;
	private String fileid;

	public String getID() {
		return this.id;
	}

	public void setID(String value) {
		this.id = value;
	}

	public String getPICURL() {
		return this.picurl;
	}

	public void setPICURL(String value) {
		this.picurl = value;
	}

	public String getCONTENT() {
		return this.content;
	}

	public void setCONTENT(String value) {
		this.content = value;
	}

	public String getSUBNAME() {
		return this.subname;
	}

	public void setSUBNAME(String value) {
		this.subname = value;
	}

	/**
	 * Reads the creatontime field: the accessor pair is named CREATETIME, but it reads and writes
	 * this differently spelled field.
	 */
	public String getCREATETIME() {
		return this.creatontime;
	}

	public void setCREATETIME(String value) {
		this.creatontime = value;
	}

	public String getFILEID() {
		return fileid;
	}

	public void setFILEID(String value) {
		this.fileid = value;
	}
}
