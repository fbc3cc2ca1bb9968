/*
 * Requests the roster under the jabber:iq:rosterversion namespace, sending only a version number.
 * ContactsProvider parses the reply's items into the userList of a new ContactsIQ.
 */
package com.bratanor.edusun.xmpp.packet;

import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/***
 * 好友列表
 * 
 * @fileName ContactsIQ.java
 */
public class ContactsIQ extends IQ {
	public static final String	NAMESPACE	= "jabber:iq:rosterversion";

	private List<UserInfo>		userList	= new ArrayList<UserInfo>();
	private long				modification;

	@Override
	public String getChildElementXML() {
		StringBuffer msgContext = new StringBuffer("");
		// The version is the modification field, which stays 0 until set, so a fresh packet sends
		// <version>0</version>.
		msgContext.append("<query xmlns=\"").append(NAMESPACE).append("\">")
				.append("<version>").append(modification).append("</version>")
				.append("</query>");
		return msgContext.toString();
	}

	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}
}
