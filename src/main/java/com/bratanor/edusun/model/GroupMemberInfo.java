/*
 * Holds one member of a chat group as a serializable bean: the group and member IDs, the nickname
 * within the group, and an integer role. It has no logic, and the role number is stored exactly as
 * given.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;

/**
 * 群成员
 */
public class GroupMemberInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupId;// 群id
	private String memberId;// 成员id
	private String nickName;// 群昵称
	private int affiliation;// 成员身份

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(int affiliation) {
		this.affiliation = affiliation;
	}
}
