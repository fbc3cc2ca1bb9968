/*
 * Holds one scored item with its name, weight, full marks and the list of student results for it,
 * all as text.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;
import java.util.List;

/**
* 学生单项成绩
*/
public class ScoreSingle implements Serializable{
	private static final long serialVersionUID = 1L;
	private String STID = "";//随机ID
	private String STNM = "";//题目名称
	private String SORD = "";//所占比例
	private String STOL = "";//科目总分
	/**
	 * Starts null, unlike the String fields that start as "". SORD and STOL must be parsed before
	 * any numeric use.
	 */
	private List<String> SULT = null;//学生单项成绩
	
	public String getSTID() {
		return STID;
	}
	public void setSTID(String sTID) {
		STID = sTID;
	}
	public String getSTNM() {
		return STNM;
	}
	public void setSTNM(String sTNM) {
		STNM = sTNM;
	}
	public String getSORD() {
		return SORD;
	}
	public void setSORD(String sORD) {
		SORD = sORD;
	}
	public String getSTOL() {
		return STOL;
	}
	public void setSTOL(String sTOL) {
		STOL = sTOL;
	}
	public List<String> getSULT() {
		return SULT;
	}
	public void setSULT(List<String> sULT) {
		SULT = sULT;
	}
}
