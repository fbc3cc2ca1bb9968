/*
 * One like entry. UID and NAME hold the values parsed from the server, while rewardId and classId
 * are local fields set afterwards. The accessors use readable names, such as getUserId for UID,
 * and all four fields serialize together.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 点赞列表的一项。UID、NAME与服务器JSON的键同名，供Gson解析（TD的ZANLS）
 */
public class ZANLS implements Serializable {
	private static final long serialVersionUID = 1L;

	private String UID;// 点赞人id
	private String NAME;// 点赞人名称
	private String rewardId;// 表扬id（本地）
	private String classId;// 班级id（本地）

	public String getUserId() {
		return UID;
	}

	public void setUserId(String userId) {
		UID = userId;
	}

	public String getName() {
		return NAME;
	}

	public void setName(String name) {
		NAME = name;
	}

	public String getRewardId() {
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}
}
