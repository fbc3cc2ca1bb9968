/*
 * Event announcing a contact-list change. Its kind is fixed at construction, and the affected user
 * is attached afterwards through setUserInfo and stays null if never set.
 */
package com.bratanor.edusun.eventbus;

import com.bratanor.xml.bean.UserInfo;

/**
 * 通讯录变更事件
 */
public class ContactsEvent {

	public enum Type {
		add, // 新增好友
		update, // 好友信息（备注等）变更
		delete // 删除好友
	}

	private Type type;
	private UserInfo userInfo;

	public ContactsEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
