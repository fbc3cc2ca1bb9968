/*
 * Parses a kick notification extension into a GroupMemberKickExtension with the acting and kicked
 * user ids, a modification number and a reason.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.xmpp.packet.GroupMemberKickExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * 组成员踢出通知
 */
public class GroupMemberKickProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		GroupMemberKickExtension memberKickExtension = new GroupMemberKickExtension();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// actor and kick are JIDs stored without their domain. The modification attribute
				// must be numeric, because Long.parseLong throws for a missing or malformed value
				// and that ends the parse.
				if (parser.getName().equals("item")) {
					memberKickExtension.setActorUserId(
							InteractionUtil.cutDomain(parser
							.getAttributeValue("", "actor")));
					memberKickExtension.setKickUserId(
							InteractionUtil.cutDomain(parser
							.getAttributeValue("", "kick")));
					memberKickExtension.setModification(Long.parseLong(parser
							.getAttributeValue("", "modification")));
				} else if (parser.getName().equals("reason")) {
					memberKickExtension.setReason(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Parsing stops at the closing x tag, after any reason element has set the reason
				// text.
				if (parser.getName().equals("x")) {
					done = true;
				}
			}
		}
		return memberKickExtension;
	}

}
