/*
 * Serializable message header with command code, app id preset to "5", user id, ack flag preset to
 * "1", result code and text, an extension string and a wildcard list of body items. getSqId
 * assembles its value from the clock, apId and a random number, so calling setApId changes the ids
 * produced afterwards.
 */
package com.bratanor.xml.bean;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.util.SystemInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

/**  
 * @Description: 报文信息实体
 */
public class MSGHeader implements Serializable {

	/**
	 * Pinned so that adding header fields does not change the serialization id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 指令
	 */
	private String bCode="";
	/**
	 * 应用id 5 教育通
	 */
	private String apId ="5";
	/**
	 * 用户id
	 */
	private String uId="";
	/**
	 * 是否需要回复
	 */
	private String ack ="1";
	/**
	 *	报文编同一个id号
	 */
	private String sqId="";
	/**
	 * 处理结果代码
	 */
	private String rtCode="";
	/**
	 * 返回处理结果信息
	 */
	private String rtMsg="";
	/**
	 * 扩展字段
	 */
	private String cnxt="";
	/**
	 * 具体内容信息
	 */
	private List<?> responList;
	/**
	 * This 14-character pattern gives the timestamp part of each generated sequence id.
	 */
	private String simpleForm ="yyyyMMddHHmmss";
	/**
	 * Evaluated in each instance's field initializer, so building a header reads EduSunApp.context
	 * and queries SystemInfo at that moment.
	 */
	private String VERSION =SystemInfo.getInstance(EduSunApp.context).getEduSunSystemVer();
	public String getBCode() {
		return bCode;
	}
	public void setBCode(String bCode) {
		this.bCode = bCode;
	}
	public String getApId() {
		return apId;
	}
	public void setApId(String apId) {
		this.apId = apId;
	}
	public String getUId() {
		return uId;
	}
	public void setUId(String uId) {
		this.uId = uId;
	}
	public String getAck() {
		return ack;
	}
	public void setAck(String ack) {
		this.ack = ack;
	}
	// 每次调用都生成新的报文id：时间戳 + 应用id + 6位随机数
	public String getSqId() {
		// A fresh formatter and calendar on each call give the current local time as 14 digits.
		SimpleDateFormat simpleDate = new SimpleDateFormat(simpleForm);
		Calendar calendar = new GregorianCalendar();
		String str = simpleDate.format(calendar.getTime());
		// nextInt(999999) yields 0 to 999998. A value such as 4321 becomes 104321, so the suffix
		// lies between 100000 and 999998. With apId "5" the id is 21 characters.
		int iRandom = new Random().nextInt(999999);
		if (iRandom < 100000) {// 保证随机数为6位数
			iRandom = iRandom + 100000;
		}
		String s =str+apId+String.valueOf(iRandom);
		return s;
	}
	public void setSqId(String sqId) {
		this.sqId = sqId;
	}
	public String getRtCode() {
		return rtCode;
	}
	public void setRtCode(String rtCode) {
		this.rtCode = rtCode;
	}
	public String getRtMsg() {
		return rtMsg;
	}
	public void setRtMsg(String rtMsg) {
		this.rtMsg = rtMsg;
	}
	public String getCnxt() {
		return cnxt;
	}
	public void setCnxt(String cnxt) {
		this.cnxt = cnxt;
	}
	public List<?> getResponList() {
		return responList;
	}
	public void setResponList(List<?> responList) {
		this.responList = responList;
	}
	
}
