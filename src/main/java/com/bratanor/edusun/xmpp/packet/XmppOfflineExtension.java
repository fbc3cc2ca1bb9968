/*
 * Represents the offline-delivery x element in the jabber:x:offline namespace. It holds the
 * original send time as an unparsed string and writes it back as a self-closing element.
 */
package com.bratanor.edusun.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 离线消息扩展：服务器转发离线消息时附带的原发送时间
 * <x xmlns="jabber:x:offline" messagetime="..."/>
 */
public class XmppOfflineExtension implements PacketExtension {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "jabber:x:offline";

	private String messageTime;

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		// A null messageTime drops the attribute and gives <x xmlns="jabber:x:offline"/>.
		// Otherwise the value is escaped and written as it is.
		if (messageTime != null) {
			buf.append(" messagetime=\"").append(StringUtils.escapeForXML(messageTime)).append("\"");
		}
		buf.append("/>");
		return buf.toString();
	}
}
