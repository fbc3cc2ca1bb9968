/*
 * Gathers the results of an asynchronous XMPP request: users, groups, group members, a time string
 * and groups marked as outdated. Only groupMemberInfos starts as an empty list; the other lists
 * stay null until set, so callers need to check them. Each setter stores the caller's list
 * reference, so later changes to that list show through the getters.
 */
package com.bratanor.xml.bean;

import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步请求缓存对象
 */
public class XmppDataCache {

	// 用户列表
	private List<UserInfo> userList = null;
	// 群信息列表
	private List<GroupInfo> groupInfos = null;
	// 群成员列表
	private List<GroupMemberInfo> groupMemberInfos = new ArrayList<GroupMemberInfo>();
	private String asyTime;
	
	/**
	 * Holds GroupInfo objects, not plain ids, despite the field name.
	 */
	private List<GroupInfo> outdateGroupIdList = null;
	
	
	public List<UserInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}
	
	public List<GroupInfo> getGroupInfos() {
		return groupInfos;
	}

	public void setGroupInfos(List<GroupInfo> groupInfos) {
		this.groupInfos = groupInfos;
	}

	public List<GroupMemberInfo> getGroupMemberInfos() {
		return groupMemberInfos;
	}

	public void setGroupMemberInfos(List<GroupMemberInfo> groupMemberInfos) {
		this.groupMemberInfos = groupMemberInfos;
	}

	public String getAsyTime() {
		return asyTime;
	}

	public void setAsyTime(String asyTime) {
		this.asyTime = asyTime;
	}

	public List<GroupInfo> getOutdateGroupIdList() {
		return outdateGroupIdList;
	}

	public void setOutdateGroupIdList(List<GroupInfo> outdateGroupIdList) {
		this.outdateGroupIdList = outdateGroupIdList;
	}

}
