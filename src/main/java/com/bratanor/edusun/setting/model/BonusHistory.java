/*
 * Holds one bonus-history record filled by Gson; every value stays a string, so integral and
 * createTime must be parsed before any arithmetic or date use.
 */
package com.bratanor.edusun.setting.model;

/**
 * 积分历史记录的一条（EDU1302），由Gson按字段名解析
 */
public class BonusHistory {
	private String id;// 记录id，上拉加载时作为DATAID
	private String module;// 模块编号，如"1001"登录
	private String moduleName;// 模块名称
	private String integral;// 获得的积分
	private String createTime;// 时间

	public String getId() {
		return id;
	}

	public String getModule() {
		return module;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getIntegral() {
		return integral;
	}

	public String getCreateTime() {
		return createTime;
	}
}
