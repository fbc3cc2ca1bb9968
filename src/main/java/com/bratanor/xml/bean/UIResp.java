/*
 * Holds the reply to a request for a user's personal details: identity, type, image, a page URL,
 * name, organization, contact numbers and addresses, and a signature. All fifteen fields start as
 * empty strings, so each getter returns "" rather than null until its setter runs, and no setter
 * checks or converts its value.
 */
package com.bratanor.xml.bean;

/**
 * 获得用户个人信息的回应内容
 */
public class UIResp {
	private String UID = "";     //用户ID
	/**
	 * The type code is stored as given; letters outside the listed four are not rejected.
	 */
	private String UTYPE = "";   //用户类型  E-家长 A-老师 T-校长/管理员 N-工作人员
	private String UIMG= "";     //用户图像URL
	/**
	 * Despite its name, this field holds a URL for the matching page in the web system, per its
	 * note.
	 */
	private String DATA = "";    //对应网站系统界面url
	private String UNM = "" ;    //用户姓名
	private String OCID = "";    //所属单位ID
	private String OCNM = "";    //所属单位名称
	/**
	 * FEX, MBL and TEL are kept as text, so leading zeros or symbols in phone numbers survive
	 * unchanged.
	 */
	private String FEX = "";     //分机号
	private String BIR = "";     //生日
	private String MBL = "";     //移动电话
	private String TEL = "";     //固定电话
	private String EML = "";     //Email
	private String QQ = "";      //QQ号
	private String MSN = "";     //MSN
	private String SIGN = "";    //用户个性签名
	
	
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
	public String getDATA() {
		return DATA;
	}
	public void setDATA(String dATA) {
		DATA = dATA;
	}
	public String getUTYPE() {
		return UTYPE;
	}
	public void setUTYPE(String uTYPE) {
		UTYPE = uTYPE;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getUIMG() {
		return UIMG;
	}
	public void setUIMG(String uIMG) {
		UIMG = uIMG;
	}
	public String getUNM() {
		return UNM;
	}
	public void setUNM(String uNM) {
		UNM = uNM;
	}
	public String getOCID() {
		return OCID;
	}
	public void setOCID(String oCID) {
		OCID = oCID;
	}
	public String getOCNM() {
		return OCNM;
	}
	public void setOCNM(String oCNM) {
		OCNM = oCNM;
	}
	public String getFEX() {
		return FEX;
	}
	public void setFEX(String fEX) {
		FEX = fEX;
	}
	public String getMBL() {
		return MBL;
	}
	public void setMBL(String mBL) {
		MBL = mBL;
	}
	public String getTEL() {
		return TEL;
	}
	public void setTEL(String tEL) {
		TEL = tEL;
	}
	public String getEML() {
		return EML;
	}
	public void setEML(String eML) {
		EML = eML;
	}
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String qQ) {
		QQ = qQ;
	}
	public String getMSN() {
		return MSN;
	}
	public void setMSN(String mSN) {
		MSN = mSN;
	}

}
