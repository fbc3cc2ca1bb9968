/*
 * Group record holding id, name, avatar, owner id and an operation flag as strings that default to
 * "", plus a raw member list that stays null until setGML. Setters replace values as given. OPFG
 * holds its codes as text, so callers compare strings such as "0" or "5", not numbers.
 */
package com.bratanor.xml.bean;

import java.util.List;

/**  
 * @Description: 群组信息实体
 */
public class GBTD {
	/**
	 * 群组id
	 */
	private String GID ="";
	/**
	 * 群组名称
	 */
	private String GNM ="";
	/**
	 * 群组头像
	 */
	private String PHO ="";
	/**
	 * 群主id
	 */
	private String GOID ="";
	/**
	 * 操作标志  0删除 1修改头像 2更改名字 5开启消息免打扰 6关闭消息免打扰
	 */
	private String OPFG ="";
	/**
  	 * 群组成员列表
  	 */
	private List GML = null;
	public String getGID() {
		return GID;
	}
	public void setGID(String gID) {
		GID = gID;
	}
	public String getGNM() {
		return GNM;
	}
	public void setGNM(String gNM) {
		GNM = gNM;
	}
	public String getPHO() {
		return PHO;
	}
	public void setPHO(String pHO) {
		PHO = pHO;
	}
	public String getGOID() {
		return GOID;
	}
	public void setGOID(String gOID) {
		GOID = gOID;
	}
	public List getGML() {
		return GML;
	}
	public void setGML(List gML) {
		GML = gML;
	}
	public String getOPFG() {
		return OPFG;
	}
	public void setOPFG(String oPFG) {
		OPFG = oPFG;
	}
	
	
	
}
