/*
 * Serializable album item: id, type, author name and avatar, shoot date, note, like count and
 * follow flag as strings, plus lists of images, comments and likers. Every string field starts as
 * "" and every list starts as null, so unset text reads empty while a list needs a null check. An
 * item is filled either all at once by the ten-argument constructor or field by field through the
 * setters.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @Discription	ALBUM（LIF,DT）的items,即定格,分享,动态的信息和图片列表实体 
 */
public class DT implements Serializable{

	/**
	 * The version id is pinned so that adding fields does not break reading older serialized
	 * items.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 动态id
	 */
	private String DTID ="";
	/**
	 * 定格 1 分享 2 动态 3
	 */
	private String TYPE ="";
	/**
	 * 家长名称 
	 */
	private String AUTHNM ="";
	/**
	 * 家长头像
	 */
	private String HDURL ="";
	/**
	 * 拍摄的日期
	 */
	private String PHTIME ="";
	/**
	 * 小孩成长备注信息
	 */
	private String CNT ="";
	
	
	/**
	 * 图片列表
	 */
	private List<IMG> IMLT;
	/**
	 * 评论列表
	 */
	private List<COMM> COMLT;
	/**
	 * 赞的人数
	 */
	private String ZANNUMB ="";
	/**
	 * 是否关注动态 1 未关注 2 关注
	 */
	private String ISFAVORR = "";
	/**
	 * 赞的人列表
	 */
	private List<ZAN> ZANLS;
	
	public String getISFAVORR() {
		return ISFAVORR;
	}
	public void setISFAVORR(String iSFAVORR) {
		ISFAVORR = iSFAVORR;
	}
	/**
	 * Leaves each string as "" and each list as null.
	 */
	public DT() {
		super();
	}
	/**
	 * Sets every field except ISFAVORR, which keeps its "" default. The raw List arguments are
	 * stored as given, and nothing checks their element types.
	 */
	public DT(String dTID, String tYPE, String aUTHNM, String hDURL,
			String pHTIME, String cNT, List iMLT, List cOMLT, String zANNUMB,
			List zANLS) {
		super();
		DTID = dTID;
		TYPE = tYPE;
		AUTHNM = aUTHNM;
		HDURL = hDURL;
		PHTIME = pHTIME;
		CNT = cNT;
		IMLT = iMLT;
		COMLT = cOMLT;
		ZANNUMB = zANNUMB;
		ZANLS = zANLS;
	}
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
	
	
	
	
	/**
	 * These accessors take and return raw List, so the compiler does not check that elements are
	 * IMG, COMM or ZAN, and readers must cast.
	 */
	public List getIMLT() {
		return IMLT;
	}
	public void setIMLT(List iMLT) {
		IMLT = iMLT;
	}
	public List getCOMLT() {
		return COMLT;
	}
	public void setCOMLT(List cOMLT) {
		COMLT = cOMLT;
	}
	public String getZANNUMB() {
		return ZANNUMB;
	}
	public void setZANNUMB(String zANNUMB) {
		ZANNUMB = zANNUMB;
	}
	public List getZANLS() {
		return ZANLS;
	}
	public void setZANLS(List zANLS) {
		ZANLS = zANLS;
	}
	
	
	
}
