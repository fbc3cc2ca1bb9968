/*
 * Holds one student's result for one score record: the record's identity and type, the student,
 * the signature state, and the total and rank. Per-subject scores are held both as a Subject list
 * and as the text field SCFD. Every String starts as "" and the list starts as null.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;
import java.util.List;

/**
 * 成绩信息
 */
public class ScoreInfoP implements Serializable{
	private static final long serialVersionUID = 1L;
	private String SRID = "";//成绩id
	private String SRNM = "";//成绩名称
	private String SRNT = "";//成绩描述
	private String SRTP = "";//类型 0=月考，1=半期考试，2=期末考试
	/**
	 * Score-type codes here and in ScoreInfo are free text, so they must be compared with equals.
	 */
	private String SCTP = "";//成绩类型, 分数, 等第, 评语
	private String SRTM = "";//成绩发布时间
	private String SEID = "";//学者id
	private String SENM = "";//学生姓名
	private String ISSIGN = "";//是否签名
	private String SIGN = "";//签名信息
	private String TOT = "";//该次考试的总分
	private String RANK = "";//该次考试的名次
	/**
	 * ISTOT and ISRANK are text flags defaulting to "", so an unset flag is neither true nor false
	 * and needs its own branch.
	 */
	private String ISTOT = "";//是否为最后一科，需要显示总分
	private String ISRANK = "";//是否为最后一科，需要显示名次

	//各科成绩信息
	private List<Subject> SCLT = null;//成绩列表
	private String SCFD = "";//科目成绩fraction或者comment  包含 科目名稱和成績（SEID=*表示的是家长扫码的成绩或者整张图片）
	private String seHead = "";//头像
	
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
	public String getSRNT() {
		return SRNT;
	}
	public void setSRNT(String sRNT) {
		SRNT = sRNT;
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
	public String getISSIGN() {
		return ISSIGN;
	}
	public void setISSIGN(String iSSIGN) {
		ISSIGN = iSSIGN;
	}
	public String getSIGN() {
		return SIGN;
	}
	public void setSIGN(String sIGN) {
		SIGN = sIGN;
	}
	public String getTOT() {
		return TOT;
	}
	public void setTOT(String tOT) {
		TOT = tOT;
	}
	public String getRANK() {
		return RANK;
	}
	public void setRANK(String rANK) {
		RANK = rANK;
	}
	public String getSCFD() {
		return SCFD;
	}
	public void setSCFD(String sCFD) {
		SCFD = sCFD;
	}
	public String getSEID() {
		return SEID;
	}
	public void setSEID(String sEID) {
		SEID = sEID;
	}
	public String getSENM() {
		return SENM;
	}
	public void setSENM(String sENM) {
		SENM = sENM;
	}
	/**
	 * Same field name as ScoreDetailInfo.SCLT, but this one holds Subject entries, not ScoreSingle
	 * items. Returns the stored list itself, which is null until set.
	 */
	public List<Subject> getSCLT() {
		return SCLT;
	}
	public void setSCLT(List<Subject> sCLT) {
		SCLT = sCLT;
	}
	/**
	 * seHead is the only camel-case field, so its accessor is getSeHead rather than an all-caps
	 * name.
	 */
	public String getSeHead() {
		return seHead;
	}
	public void setSeHead(String seHead) {
		this.seHead = seHead;
	}
	public String getSCTP() {
		return SCTP;
	}
	public void setSCTP(String sCTP) {
		SCTP = sCTP;
	}
	public String getISTOT() {
		return ISTOT;
	}
	public void setISTOT(String iSTOT) {
		ISTOT = iSTOT;
	}
	public String getISRANK() {
		return ISRANK;
	}
	public void setISRANK(String iSRANK) {
		ISRANK = iSRANK;
	}
}
