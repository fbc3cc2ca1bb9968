/*
 * Holds one topic post: type, author details, publish time, content, image, comment and like
 * lists, a like count and flag, a title and a read count. It implements Serializable with a fixed
 * version ID, so a populated instance serializes only if the elements of its three lists do too.
 * Each field is set and read through plain getters and setters with no checks.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 主题
 */
public class TD implements Serializable {
	private static final long serialVersionUID = 1L;

	private String DTID = ""; //主题ID
	private String TYPE = ""; //主题类型B：业务公告 U：用户公告 C：评论回复  T：提问 S:话题
	private String AUTHNM = ""; // 发表人名称
	/**
	 * AUTHID, TARGETID, TITLE, READCOUNT and the three lists default to null, while the other
	 * strings default to "", so readers must handle both null and empty.
	 */
	private String AUTHID;  // 发表人ID
	private String UTYPE = ""; // 用户类型E：家长 A：老师 T：管理员 N：工作人员
	private String HDURL = ""; // 发表人头像URL
	private String PHTIME = ""; // 发表时间和日期
	private String CNT = "";  // 通知内容
	private List<IMLT> IMLT;    //  图片列表
	private List<COMLS> COMLS; // 评论列表
	private String TARGETID;
    /**
     * The count is text: parse it before doing arithmetic, and note that Integer.parseInt throws
     * on the empty default.
     */
    private String ZANNUMB = ""; //被点赞的数量
    private List<ZANLS> ZANLS;  //点赞列表(必须)
    /**
     * Holds "1" for liked and "0" for not; the empty default matches neither.
     */
    private String ISFAVOR = "";//点赞状态，1为点赞，0为没
    
    private String TITLE;
    /**
     * Also text and null until set, so it cannot be parsed without a null check.
     */
    private String READCOUNT;//阅读数量
    
	public String getDTID() {
		return DTID;
	}

	public void setDTID(String dTID) {
		DTID = dTID;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getAUTHNM() {
		return AUTHNM;
	}

	public void setAUTHNM(String aUTHNM) {
		AUTHNM = aUTHNM;
	}

	public String getAUTHID() {
		return AUTHID;
	}

	public void setAUTHID(String aUTHID) {
		AUTHID = aUTHID;
	}

	public String getTARGETID() {
		return TARGETID;
	}

	public void setTARGETID(String tARGETID) {
		TARGETID = tARGETID;
	}

	public String getUTYPE() {
		return UTYPE;
	}

	public void setUTYPE(String uTYPE) {
		UTYPE = uTYPE;
	}

	public String getHDURL() {
		return HDURL;
	}

	public void setHDURL(String hDURL) {
		HDURL = hDURL;
	}

	public String getPHTIME() {
		return PHTIME;
	}

	public void setPHTIME(String pHTIME) {
		PHTIME = pHTIME;
	}

	public String getCNT() {
		return CNT;
	}

	public void setCNT(String cNT) {
		CNT = cNT;
	}

	public List<IMLT> getIMLT() {
		return IMLT;
	}

	public void setIMLT(List<IMLT> iMLT) {
		IMLT = iMLT;
	}

	public List<COMLS> getCOMLS() {
		return COMLS;
	}

	public void setCOMLS(List<COMLS> cOMLS) {
		COMLS = cOMLS;
	}

	public String getZANNUMB() {
		return ZANNUMB;
	}

	public void setZANNUMB(String zANNUMB) {
		ZANNUMB = zANNUMB;
	}

	public List<ZANLS> getZANLS() {
		return ZANLS;
	}

	public void setZANLS(List<ZANLS> zANLS) {
		ZANLS = zANLS;
	}

	public String getISFAVOR() {
		return ISFAVOR;
	}

	public void setISFAVOR(String iSFAVOR) {
		ISFAVOR = iSFAVOR;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getREADCOUNT() {
		return READCOUNT;
	}

	public void setREADCOUNT(String rEADCOUNT) {
		READCOUNT = rEADCOUNT;
	}
	
}
