/*
 * Read-only holder for one reply under a comment: three strings with getters, and no setter or
 * constructor that fills them.
 */
package com.bratanor.xml.bean;

/**
 * 评论的回复（CREPLY.Reply的CHILD）
 */
public class CHILD {
	private String REPNM;// 回复人名称
	private String REPNAME;// 被回复人名称
	private String CNT;// 回复内容

	public String getREPNM() {
		return REPNM;
	}

	public String getREPNAME() {
		return REPNAME;
	}

	public String getCNT() {
		return CNT;
	}
}
