/*
 * Asks the server to create a room by sending an x element in the jabber:iq:createroom namespace
 * that holds the group's name. CreateGroupProvider reads the room id and version back from the
 * reply.
 */
package com.bratanor.edusun.xmpp.packet;

import com.bratanor.edusun.model.GroupInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/***
 * 创建组
 * 
 * @fileName CreateGroupIQ.java
 */
public class CreateGroupIQ extends IQ {
	public static final String NAMESPACE = "jabber:iq:createroom";
	public static final String ELEMENT_NAME = "x";
	private GroupInfo groupInfo;

	@Override
	public String getChildElementXML() {
		StringBuilder msgContext = new StringBuilder();
		// groupInfo must be set before serializing, because its name is read from it directly and
		// escaped for XML.
		msgContext.append("<x xmlns=\"").append(NAMESPACE).append("\">")
				.append("<naturalName>").append(StringUtils.escapeForXML(groupInfo.getName()))
				.append("</naturalName>").append("</x>");
		return msgContext.toString();
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

}
