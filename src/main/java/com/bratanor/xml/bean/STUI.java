/*
 * Holds one student's record as six string fields, each starting empty so getters return "" rather
 * than null until a setter stores another value.
 */
package com.bratanor.xml.bean;

/**
 * 学生信息
 */
public class STUI {
	/**
	 * No setter here checks or trims its input; passing null replaces the empty default with null.
	 */
	private String CLID = "";
	private String STID = "";//学生ID
	private String STNM = "";//学生姓名
	private String STON = "";//学生昵称
	private String PWD  = "";//密码
	private String SIMG = ""; //头像地址
	public String getCLID() {
		return CLID;
	}
	public void setCLID(String cLID) {
		CLID = cLID;
	}
	public String getSTID() {
		return STID;
	}
	public void setSTID(String sTID) {
		STID = sTID;
	}
	public String getSTNM() {
		return STNM;
	}
	public void setSTNM(String sTNM) {
		STNM = sTNM;
	}
	public String getSTON() {
		return STON;
	}
	public void setSTON(String sTON) {
		STON = sTON;
	}
	public String getPWD() {
		return PWD;
	}
	public void setPWD(String pWD) {
		PWD = pWD;
	}
	public String getSIMG() {
		return SIMG;
	}
	public void setSIMG(String sIMG) {
		SIMG = sIMG;
	}
}
