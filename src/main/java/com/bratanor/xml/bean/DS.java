/*
 * Serializable bean for one 钉说 message: string fields for the chat room, message type, content,
 * sender name, counts, action flag, send time and avatar path, plus the RS and FUS lists. No field
 * has an initializer, so every getter returns null until its setter runs. Counts and times are
 * held as raw text, and setters store the given references as they are, including the lists.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;
import java.util.List;

//钉说信息实体bean
public class DS implements Serializable {

	/**
	 * A fixed serialVersionUID means Java serialization does not derive one from the class shape.
	 * Streams written before a field was added still read back, with the new field left null.
	 */
	private static final long serialVersionUID = 1L;
	//私聊室UID
	private String CUID;
	//钉说内容或者其他消息定义类型
	private String DID;
	//钉说内容
	private String CONTENT;
	//发送者姓名
	private String CNAME;
	//自配对数
	private String FCOUNT;
	//回复数量
	private String RCOUNT;
	//是否是动作标识
	private String ISF;
	//钉说发送时间
	private String CDATE;
	//头像路径
	private String HURL;
	/**
	 * This list starts null. setRS stores the caller's list itself and does not copy it.
	 */
	private List<RS> RS;
	
	//关联用户
	private List<FUS> FUS;

	public String getCUID() {
		return CUID;
	}

	public void setCUID(String cUID) {
		CUID = cUID;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String dID) {
		DID = dID;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getCNAME() {
		return CNAME;
	}

	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}

	public String getFCOUNT() {
		return FCOUNT;
	}

	public void setFCOUNT(String fCOUNT) {
		FCOUNT = fCOUNT;
	}

	public String getRCOUNT() {
		return RCOUNT;
	}

	public void setRCOUNT(String rCOUNT) {
		RCOUNT = rCOUNT;
	}

	public String getISF() {
		return ISF;
	}

	public void setISF(String iSF) {
		ISF = iSF;
	}

	public String getCDATE() {
		return CDATE;
	}

	public void setCDATE(String cDATE) {
		CDATE = cDATE;
	}

	public String getHURL() {
		return HURL;
	}

	public void setHURL(String hURL) {
		HURL = hURL;
	}

	public List<RS> getRS() {
		return RS;
	}

	public void setRS(List<RS> rS) {
		RS = rS;
	}

	public List<FUS> getFUS() {
		return FUS;
	}

	public void setFUS(List<FUS> fUS) {
		FUS = fUS;
	}

	
	
	
}
