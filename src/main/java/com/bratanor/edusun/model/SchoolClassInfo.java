/*
 * Holds one class record of a school as plain serializable fields: ids linking it to its grade,
 * school and head teacher, display data such as name, logo and QR code URLs, and audit and status
 * codes. Every field is a String and starts null, so numeric codes must be compared as text.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;

/**
 * 班级信息
 */
public class SchoolClassInfo implements Serializable{
	/**
	 * Fixed explicitly, so adding or removing fields keeps earlier serialized instances readable
	 * instead of failing on a changed derived id.
	 */
	private static final long serialVersionUID = 2823286824440950862L;
	private String CLSID;//班级ID
	private String CLSNAME;//班级名称
	private String CLASSNO;//班级编号
	private String CLASSLOG;//班级Log(废弃)
	private String GRAID;//年级ID
	private String SCHID;//学校ID
	private String SCHNAME;//学校名称
	private String LOGOURL;//班级LOGO地址
	private String QRCODEURL;//二维码URL
	private String ADDRESS;//班级地址（CLASSTYPE=0为毕业班信息）
	private String ADVISORID;//班主任ID(ADVISORID可以为空)
	private String ADVISORNAME;//班主任名字
	/**
	 * Held as text, so checks must use equals on "0", "1" or "2", and a null STATUS matches none
	 * of them.
	 */
	private String STATUS;//班级状态(0=未审核 1=已审核 2=审核未通过)
	private String MODIFYTIME;//修改时间
	private String MODIFIER;//修改者
	private String CREATETIME;//创建时间
	private String CREATETOR;//创建者
	private String REMARK;//备注
	/**
	 * Note the direction: "1" marks a live class and "0" a deleted one, the reverse of a typical
	 * boolean flag.
	 */
	private String DELETEFLAG;//删除标志(0=已删除 1=未删除)
	/**
	 * Four text codes from 0 to 3. An unset value is null rather than "0", so a null check must
	 * come before treating a class as a normal one.
	 */
	private String ISGRADUATED;//是否是毕业班级（0=正常班级 1=离退休教工号 2=历史班级（就是没有毕业但不是领退休教工号） 3=毕业班级）
	public String getCLSID() {
		return CLSID;
	}
	public void setCLSID(String cLSID) {
		CLSID = cLSID;
	}
	public String getCLSNAME() {
		return CLSNAME;
	}
	public void setCLSNAME(String cLSNAME) {
		CLSNAME = cLSNAME;
	}
	public String getCLASSLOG() {
		return CLASSLOG;
	}
	public void setCLASSLOG(String cLASSLOG) {
		CLASSLOG = cLASSLOG;
	}
	public String getGRAID() {
		return GRAID;
	}
	public void setGRAID(String gRAID) {
		GRAID = gRAID;
	}
	public String getSCHID() {
		return SCHID;
	}
	public void setSCHID(String sCHID) {
		SCHID = sCHID;
	}
	public String getSCHNAME() {
		return SCHNAME;
	}
	public void setSCHNAME(String sCHNAME) {
		SCHNAME = sCHNAME;
	}
	public String getLOGOURL() {
		return LOGOURL;
	}
	public void setLOGOURL(String lOGOURL) {
		LOGOURL = lOGOURL;
	}
	public String getADDRESS() {
		return ADDRESS;
	}
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	public String getADVISORID() {
		return ADVISORID;
	}
	public void setADVISORID(String aDVISORID) {
		ADVISORID = aDVISORID;
	}
	public String getADVISORNAME() {
		return ADVISORNAME;
	}
	public void setADVISORNAME(String aDVISORNAME) {
		ADVISORNAME = aDVISORNAME;
	}
	public String getSTATUS() {
		return STATUS;
	}
	/**
	 * The parameter name differs from the field, but the value is stored in STATUS.
	 */
	public void setSTATUS(String cLASSSTATUS) {
		STATUS = cLASSSTATUS;
	}
	public String getMODIFYTIME() {
		return MODIFYTIME;
	}
	public void setMODIFYTIME(String mODIFYTIME) {
		MODIFYTIME = mODIFYTIME;
	}
	public String getMODIFIER() {
		return MODIFIER;
	}
	public void setMODIFIER(String mODIFIER) {
		MODIFIER = mODIFIER;
	}
	public String getCREATETIME() {
		return CREATETIME;
	}
	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME;
	}
	public String getCREATETOR() {
		return CREATETOR;
	}
	public void setCREATETOR(String cREATETOR) {
		CREATETOR = cREATETOR;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	public String getDELETEFLAG() {
		return DELETEFLAG;
	}
	public void setDELETEFLAG(String dELETEFLAG) {
		DELETEFLAG = dELETEFLAG;
	}
	public String getISGRADUATED() {
		return ISGRADUATED;
	}
	public void setISGRADUATED(String iSGRADUATED) {
		ISGRADUATED = iSGRADUATED;
	}
	public String getCLASSNO() {
		return CLASSNO;
	}
	public void setCLASSNO(String cLASSNO) {
		CLASSNO = cLASSNO;
	}
	public String getQRCODEURL() {
		return QRCODEURL;
	}
	public void setQRCODEURL(String qRCODEURL) {
		QRCODEURL = qRCODEURL;
	}
}
