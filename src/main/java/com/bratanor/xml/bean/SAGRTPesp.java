/*
 * Holds the reply to creating a group: its ID, name, type code and creation time, each a string
 * that stays null until set.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 新建群组回应
 */
public class SAGRTPesp implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ID; //群组ID
	private String TNA;//群组名称
	/**
	 * Two-letter codes such as FG sit beside one-letter ones such as G, so compare whole strings
	 * rather than first characters.
	 */
	private String CON;//群组类型 G-终身学习群 E-同学圈 S-亲子圈 FG-家庭群 TG-班级群 OG-普通群
	private String TIM;//新群组创建成功时间
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTNA() {
		return TNA;
	}
	public void setTNA(String tNA) {
		TNA = tNA;
	}
	public String getCON() {
		return CON;
	}
	public void setCON(String cON) {
		CON = cON;
	}
	public String getTIM() {
		return TIM;
	}
	public void setTIM(String tIM) {
		TIM = tIM;
	}
}
