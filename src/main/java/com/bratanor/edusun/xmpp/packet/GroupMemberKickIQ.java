/*
 * Removes a member from a room with a muc#admin query whose item gives the member's JID, role none
 * and a reason.
 */
package com.bratanor.edusun.xmpp.packet;

import com.bratanor.edusun.interaction.InteractionUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/***
 * 移除组员
 * 
 * @fileName GroupMemberKickIQ.java
 */
public class GroupMemberKickIQ extends IQ {
	public static final String NAMESPACE = "http://jabber.org/protocol/muc#admin";

	private String userId;
	private String reason;

	@Override
	public String getChildElementXML() {
		StringBuffer msgContext = new StringBuffer("");
		// userId is a bare id that addDomain turns into the JID for the jid attribute. The reason
		// text is escaped for XML before it goes inside the reason element.
		msgContext.append("<query xmlns=\"").append(NAMESPACE).append("\">")
				.append("<item jid=\"")
				.append(InteractionUtil.addDomain(userId))
				.append("\" role=\"none\">").append("<reason>").append(StringUtils.escapeForXML(reason))
				.append("</reason>").append("</item>").append("</query>");
		return msgContext.toString();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
