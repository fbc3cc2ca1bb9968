/*
 * Models a notice that a member left or was removed from a group, carried as an x element in the
 * muc#kickuser namespace, and serializes it back to XML. The actor, the removed user, the group's
 * new modification number and an optional reason are plain fields. Setters fill them before toXML
 * reads them.
 */
package com.bratanor.edusun.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/***
 * 群成员被踢出（或退出）通知
 * 
 * @fileName GroupMemberKickExtension.java
 */
public class GroupMemberKickExtension implements PacketExtension {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "http://jabber.org/protocol/muc#kickuser";

	private String actorUserId; // 操作者
	private String kickUserId; // 被踢出者
	private long modification; // 群的新版本号
	private String reason;

	public String getActorUserId() {
		return actorUserId;
	}

	public void setActorUserId(String actorUserId) {
		this.actorUserId = actorUserId;
	}

	public String getKickUserId() {
		return kickUserId;
	}

	public void setKickUserId(String kickUserId) {
		this.kickUserId = kickUserId;
	}

	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	/**
	 * <x xmlns="...#kickuser"><item actor="" kick="" modification=""/><reason/></x>, as
	 * GroupMemberKickProvider reads it.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// The item element is always written, even when every field is unset, so the output always
		// has exactly one item child.
		buf.append("<item");
		if (actorUserId != null) {
			buf.append(" actor=\"").append(StringUtils.escapeForXML(actorUserId)).append("\"");
		}
		if (kickUserId != null) {
			buf.append(" kick=\"").append(StringUtils.escapeForXML(kickUserId)).append("\"");
		}
		// modification is always present, as 0 if never set. The start tag ends with > rather than
		// /> so that reason can follow before the closing tag.
		buf.append(" modification=\"").append(modification).append("\">");
		// reason is escaped as element text and is omitted when null.
		if (reason != null) {
			buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
		}
		buf.append("</item>");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}
}
