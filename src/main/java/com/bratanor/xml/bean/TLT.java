/*
 * Holds one user's profile and presence data as fifteen string fields, each starting as an empty
 * string so getters return "" rather than null until a setter stores another value. Setters store
 * their argument unchanged, with no validation of codes, dates or addresses.
 */
package com.bratanor.xml.bean;

public class TLT {
	private String UID = "";	//用户ID
	private String PHO = "";	//用户图片的url
	/**
	 * Stored as given; this class neither maps nor checks the value, so it may differ from codes
	 * used elsewhere.
	 */
	private String SEX = "";	//男 or 女
	private String UNM = "";	//用户名
	private String LTIM= "";	//同步时间
	private String SCID= "";	//所属学校ID
	/**
	 * Both flags are text compared against "0" and "1"; the empty default means neither state.
	 */
	private String OFLG= "";	//是否离线 0：在线 1:离线
	private String AFLG= "";	//是否接收离线消息 0 :接收 1 :不接收
	/**
	 * One string even when a teacher has several classes; no splitting happens here, so the
	 * separator format is left to the parser.
	 */
	private String COUR= "";	//所带班级列表(老师可能包含多个班级)
	private String SIGN= "";	//用户个性签名
	private String BIR = "";	//用户生日
	private String MBL = "";  //移动电话
	private String EML = "";  //Email
	private String POS = "";  //职务
	/**
	 * Same "0"/"1" text convention as the flags above, with "" meaning not yet set.
	 */
	private String OPFG= "";  //是否可操作 0:不能操作 1:可以操作
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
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
	public String getUNM() {
		return UNM;
	}
	public void setUNM(String uNM) {
		UNM = uNM;
	}
	public String getLTIM() {
		return LTIM;
	}
	public void setLTIM(String lTIM) {
		LTIM = lTIM;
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
	public String getCOUR() {
		return COUR;
	}
	public void setCOUR(String cOUR) {
		COUR = cOUR;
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
	public String getPOS() {
		return POS;
	}
	public void setPOS(String pOS) {
		POS = pOS;
	}
	public String getOPFG() {
		return OPFG;
	}
	public void setOPFG(String oPFG) {
		OPFG = oPFG;
	}
	
}
