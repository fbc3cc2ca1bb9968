/*
 * Event describing a group change. Its kind is fixed at construction, while the group, member and
 * acting user are optional fields filled by setters and null unless set.
 */
package com.bratanor.edusun.eventbus;

import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;

/**
 * 群组变更事件
 */
public class GroupEvent {

	public enum Type {
		add, // 加入（或创建）群
		leave, // 退出或被踢出群
		delete, // 群解散
		update, // 群信息变更
		memberChange // 群成员变更
	}

	private Type type;
	/**
	 * The class never requires any of these three fields, so a receiver must allow for each one
	 * being null.
	 */
	private GroupInfo groupInfo;
	private GroupMemberInfo memberInfo;
	private String optUserId; // 操作用户ID

	public GroupEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public GroupMemberInfo getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(GroupMemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}

	public String getOptUserId() {
		return optUserId;
	}

	public void setOptUserId(String optUserId) {
		this.optUserId = optUserId;
	}
}
