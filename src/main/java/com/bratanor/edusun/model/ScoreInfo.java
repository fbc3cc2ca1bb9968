/*
 * Holds the summary of one published score record for a class and links to its detail through a
 * ScoreDetailInfo. That class is also serializable, so serializing a ScoreInfo writes the detail
 * and its lists along with it.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;

/**
 * 成绩信息
 */
public class ScoreInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String CLID = "";//班级id
	private String CLNA = "";//班级名称
	private String SRID = "";//成绩id
	private String SRNM = "";//成绩名称
	/**
	 * Type codes are text, so compare them with equals on "0", "1" or "2", and expect the default
	 * "" when none was set.
	 */
	private String SRTP = "";//类型 0=月考，1=半期考试，2=期末考试
	private String SRTM = "";//成绩发布时间
	private String SCTP = "";//成绩类型，即：分数评级，还是分数评语
	private String SEND = "";//此成绩隶属于那次考试考试id 
	private String SYNM = "";//所属学年
	private String SNNM = "";//所属学期
	/**
	 * The only field that starts null; every String field starts as "" or "0".
	 */
	private ScoreDetailInfo detailInfo = null;//详细信息
	/**
	 * Counts are kept as text defaulting to "0", so arithmetic needs parsing first. For example,
	 * Integer.parseInt(getCONF()) gives 0 on a fresh object, and a non-numeric value would throw
	 * NumberFormatException.
	 */
	private String CONF = "0";//	确认人数
	private String NOCONF = "0";//	未确认人数
	
	public String getCLID() {
		return CLID;
	}
	public void setCLID(String cLID) {
		CLID = cLID;
	}
	public String getCLNA() {
		return CLNA;
	}
	public void setCLNA(String cLNA) {
		CLNA = cLNA;
	}
	public String getSRID() {
		return SRID;
	}
	public void setSRID(String sRID) {
		SRID = sRID;
	}
	public String getSRNM() {
		return SRNM;
	}
	public void setSRNM(String sRNM) {
		SRNM = sRNM;
	}
	public String getSRTP() {
		return SRTP;
	}
	public void setSRTP(String sRTP) {
		SRTP = sRTP;
	}
	public String getSRTM() {
		return SRTM;
	}
	public void setSRTM(String sRTM) {
		SRTM = sRTM;
	}
	public String getSEND() {
		return SEND;
	}
	public void setSEND(String sEND) {
		SEND = sEND;
	}
	public String getCONF() {
		return CONF;
	}
	public void setCONF(String cONF) {
		CONF = cONF;
	}
	public String getNOCONF() {
		return NOCONF;
	}
	public void setNOCONF(String nOCONF) {
		NOCONF = nOCONF;
	}
	public String getSYNM() {
		return SYNM;
	}
	public void setSYNM(String sYNM) {
		SYNM = sYNM;
	}
	public String getSNNM() {
		return SNNM;
	}
	public void setSNNM(String sNNM) {
		SNNM = sNNM;
	}
	public ScoreDetailInfo getDetailInfo() {
		return detailInfo;
	}
	public void setDetailInfo(ScoreDetailInfo detailInfo) {
		this.detailInfo = detailInfo;
	}
	public String getSCTP() {
		return SCTP;
	}
	public void setSCTP(String sCTP) {
		SCTP = sCTP;
	}
}
