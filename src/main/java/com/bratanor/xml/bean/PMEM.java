/*
 * Holds one group member's profile as plain string fields, each read and written through a
 * matching getter and setter with no checks or conversion. Every field starts as an empty string,
 * so a fresh instance returns "" rather than null from each getter until a setter stores another
 * value, which may itself be null.
 */
package com.bratanor.xml.bean;

/**
 * 群组成员信息
 */
public class PMEM {
	private String UID = "";
	private String UNM = ""; //用户名
	/**
	 * The type code is stored exactly as given; nothing here rejects values outside the listed
	 * letters.
	 */
	private String UTP = ""; //用户类型E：家长 A：老师 T：校长 N：工作人员(可不管)
	private String PHO = ""; //用户图片的url
	private String SEX = ""; //用户性别 M：Male，F：Female
	private String SIGN= ""; //用户个性签名
	private String BIR = ""; //用户生日
	private String MBL = ""; //移动电话
	private String EML = ""; //Email
	private String SCID= ""; //所属学校ID
	/**
	 * These three flags are kept as strings, so callers compare them as text against "0" and "1";
	 * the empty default matches neither value.
	 */
	private String OFLG= ""; //是否离线 0：在线 1：离线
	private String AFLG= ""; //是否接收离线消息 0:接收 1:不接收
	private String OPFG= ""; //是否可操作 0:不能操作 1:可以操作
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getUNM() {
		return UNM;
	}
	public void setUNM(String uNM) {
		UNM = uNM;
	}
	public String getUTP() {
		return UTP;
	}
	public void setUTP(String uTP) {
		UTP = uTP;
	}
	public String getPHO() {
		return PHO;
	}
	public void setPHO(String pHO) {
		PHO = pHO;
	}
	public String getSEX() {
		return SEX;
	}
	public void setSEX(String sEX) {
		SEX = sEX;
	}
	public String getSIGN() {
		return SIGN;
	}
	public void setSIGN(String sIGN) {
		SIGN = sIGN;
	}
	public String getBIR() {
		return BIR;
	}
	public void setBIR(String bIR) {
		BIR = bIR;
	}
	public String getMBL() {
		return MBL;
	}
	public void setMBL(String mBL) {
		MBL = mBL;
	}
	public String getEML() {
		return EML;
	}
	public void setEML(String eML) {
		EML = eML;
	}
	public String getSCID() {
		return SCID;
	}
	public void setSCID(String sCID) {
		SCID = sCID;
	}
	public String getOFLG() {
		return OFLG;
	}
	public void setOFLG(String oFLG) {
		OFLG = oFLG;
	}
	public String getAFLG() {
		return AFLG;
	}
	public void setAFLG(String aFLG) {
		AFLG = aFLG;
	}
	public String getOPFG() {
		return OPFG;
	}
	public void setOPFG(String oPFG) {
		OPFG = oPFG;
	}
}
