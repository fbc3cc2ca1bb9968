/*
 * Requests the room list with an empty query in the jabber:iq:rooms namespace. GroupListProvider
 * fills the groupList of a new instance from the reply's items.
 */
package com.bratanor.edusun.xmpp.packet;

import com.bratanor.edusun.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/***
 * 群组列表
 * 
 * @fileName GroupListIQ.java
 */
public class GroupListIQ extends IQ {
	public static final String NAMESPACE = "jabber:iq:rooms";

	/**
	 * Must be non-null, because the provider appends to it directly.
	 */
	private List<GroupInfo> groupList = new ArrayList<>();

	@Override
	public String getChildElementXML() {
		StringBuffer msgContext = new StringBuffer("");
		msgContext.append("<query xmlns=\"").append(NAMESPACE).append("\">")
				.append("</query>");
		return msgContext.toString();
	}

	public List<GroupInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<GroupInfo> groupList) {
		this.groupList = groupList;
	}

}
