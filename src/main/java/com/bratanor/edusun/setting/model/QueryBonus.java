/*
 * Gson-decoded level and points pair; both stay strings and are null when the key is absent.
 */
package com.bratanor.edusun.setting.model;

/**
 * 积分查询结果（EDU1303），由Gson按字段名解析
 */
public class QueryBonus {
	private String LEVEL;// 等级
	private String INTE;// 积分

	public String getLEVEL() {
		return LEVEL;
	}

	public String getINTE() {
		return INTE;
	}
}
