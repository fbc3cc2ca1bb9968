/*
 * Models a notice that a user was added to a group, carried as an x element in the muc#invite
 * namespace, and writes it back as XML. An Invite holds who added whom, the group's modification
 * number, the new member's nickname and affiliation, and an optional reason. toXML turns each
 * non-null value into an attribute through attr and writes reason as child text.
 */
package com.bratanor.edusun.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/***
 * 邀请（新成员加入群）通知
 * 
 * @fileName InviteExtension.java
 */
public class InviteExtension implements PacketExtension {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "http://jabber.org/muc#invite";

	private Invite invite;

	public Invite getInvite() {
		return invite;
	}

	public void setInvite(Invite invite) {
		this.invite = invite;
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
	 * <x xmlns="http://jabber.org/muc#invite"><invite from="" to="" modification="" nickname=""
	 * affiliation=""><reason/></invite></x>, as InviteProvider reads it.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// A null invite gives just the empty wrapper element.
		if (invite != null) {
			buf.append("<invite");
			attr(buf, "from", invite.getFrom());
			attr(buf, "to", invite.getTo());
			// String.valueOf of a long is never null, so modification is always written, as "0"
			// when unset.
			attr(buf, "modification", String.valueOf(invite.getModification()));
			attr(buf, "nickname", invite.getNickname());
			attr(buf, "affiliation", invite.getAffiliation());
			buf.append(">");
			// reason is escaped as element text and is left out when null.
			if (invite.getReason() != null) {
				buf.append("<reason>").append(StringUtils.escapeForXML(invite.getReason())).append("</reason>");
			}
			buf.append("</invite>");
		}
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}

	/**
	 * Appends one attribute with a leading space and an escaped value, or nothing when the value
	 * is null. For example, name "to" with value "a&b" adds to="a&amp;b".
	 */
	private static void attr(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
		}
	}

	/**
	 * from 为操作用户，to 为被加入的用户，affiliation 为其在群中的身份
	 */
	public static class Invite {
		private String from;
		private String to;
		private long modification;
		private String nickname;
		private String affiliation;
		private String reason;

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public long getModification() {
			return modification;
		}

		public void setModification(long modification) {
			this.modification = modification;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getAffiliation() {
			return affiliation;
		}

		public void setAffiliation(String affiliation) {
			this.affiliation = affiliation;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
	}
}
