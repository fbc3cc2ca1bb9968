/*
 * Holds the result of sending a notice. It is not serializable, and every field starts null.
 */
package com.bratanor.edusun.model;

/**
 * 发送公告返回对象
 */
public class SendReturnObject {
	private String ID;//	系统分配的ID号
	private String CLID;//	所属班级id
	private String TIM;//	发送时间
	/**
	 * The result code is text, so test success with "1".equals(getHRT()), which is also false when
	 * HRT is null.
	 */
	private String HRT;//	发送结果1=发送成功，0=发送失败
	private String ERROR;//	错误信息
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCLID() {
		return CLID;
	}
	public void setCLID(String cLID) {
		CLID = cLID;
	}
	public String getTIM() {
		return TIM;
	}
	public void setTIM(String tIM) {
		TIM = tIM;
	}
	public String getHRT() {
		return HRT;
	}
	public void setHRT(String hRT) {
		HRT = hRT;
	}
	public String getERROR() {
		return ERROR;
	}
	public void setERROR(String eRROR) {
		ERROR = eRROR;
	}
}
