/*
 * Groups the detailed score data that ScoreInfo points to: a class average string plus three
 * lists, with Subject entries in SALT and ScoreSingle items in SCLT.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;
import java.util.List;

/**
 * 学生成绩详细信息
 */
public class ScoreDetailInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String TAVG = "";//班级总平均分
	/**
	 * All three lists start null rather than empty, so callers must null-check before iterating.
	 */
	private List<String> SAVG = null;//学科班级平均分，仅统计一个人没有统计全班
	private List<Subject> SALT = null;//学生学科及分数列表（是一个科目，一个分数匹配）
	private List<ScoreSingle> SCLT = null;//学生单项成绩列表
	
	public String getTAVG() {
		return TAVG;
	}
	public void setTAVG(String tAVG) {
		TAVG = tAVG;
	}
	public List<String> getSAVG() {
		return SAVG;
	}
	public void setSAVG(List<String> sAVG) {
		SAVG = sAVG;
	}
	public List<Subject> getSALT() {
		return SALT;
	}
	public void setSALT(List<Subject> sALT) {
		SALT = sALT;
	}
	public List<ScoreSingle> getSCLT() {
		return SCLT;
	}
	public void setSCLT(List<ScoreSingle> sCLT) {
		SCLT = sCLT;
	}
}
