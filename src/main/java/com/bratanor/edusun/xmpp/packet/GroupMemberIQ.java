/*
 * Requests a room's member list with an empty query in the muc#members namespace.
 * GroupMemberProvider appends each returned item to the memberList of a new instance.
 */
package com.bratanor.edusun.xmpp.packet;

import com.bratanor.edusun.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/***
 * 群成员列表
 * 
 * @fileName GroupMemberIQ.java
 */
public class GroupMemberIQ extends IQ {
	public static final String NAMESPACE = "http://jabber.org/protocol/muc#members";

	/**
	 * Non-null from the start, because GroupMemberProvider appends to it without creating a list.
	 */
	private List<GroupMemberInfo> memberList = new ArrayList<>();

	@Override
	public String getChildElementXML() {
		StringBuffer msgContext = new StringBuffer("");
		msgContext.append("<query xmlns=\"").append(NAMESPACE).append("\">")
				.append("</query>");
		return msgContext.toString();
	}

	public List<GroupMemberInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<GroupMemberInfo> memberList) {
		this.memberList = memberList;
	}

}
