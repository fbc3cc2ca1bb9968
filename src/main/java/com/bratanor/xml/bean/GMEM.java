package com.bratanor.xml.bean;

/**  
 * @Description: 群组成员实体
 */
public class GMEM {
	/**
	 * 群组id
	 */
	private String GID ="";
	/**
	 * 群成员id
	 */
	private String GMID ="";
	/**
	 * 群成员类型 0 系统老师 1系统 学生 2 多彩 老师3多彩 家长
	 */
	private String GMTY ="";
	/**
	 * 操作标志 0删除 1增加
	 */
	private String OPFG ="";
	/**
	 * All four fields default to empty text. An unset OPFG therefore matches neither code 0 nor 1,
	 * and an unset GMTY matches no member type.
	 */
	public String getGID() {
		return GID;
	}
	public void setGID(String gID) {
		GID = gID;
	}
	public String getGMID() {
		return GMID;
	}
	public void setGMID(String gMID) {
		GMID = gMID;
	}
	public String getGMTY() {
		return GMTY;
	}
	public void setGMTY(String gMTY) {
		GMTY = gMTY;
	}
	public String getOPFG() {
		return OPFG;
	}
	public void setOPFG(String oPFG) {
		OPFG = oPFG;
	}
	
}
