/*
 * Parses a muc#members reply into a GroupMemberIQ. It turns each item's attributes into a
 * GroupMemberInfo, appends it when the item closes and returns the list at the query end tag.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.edusun.xmpp.packet.GroupMemberIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * xml解析
 */
public class GroupMemberProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		GroupMemberIQ groupMemberIQ = new GroupMemberIQ();
		GroupMemberInfo tmp = null;
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName())) {
					tmp = new GroupMemberInfo();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attributeName = parser.getAttributeName(i);
						// The jid becomes the member id with its domain cut off.
						if ("jid".equals(attributeName)) {
							tmp.setMemberId(InteractionUtil
									.cutDomain(parser.getAttributeValue(i)));
						} else if ("affiliation".equals(attributeName)) {
							String attributeValue = parser.getAttributeValue(i);
							// Affiliation values map owner to 1, admin to 2 and member to 3, so an
							// item with affiliation admin gets 2. Any other value, including none,
							// leaves the GroupMemberInfo default.
							if ("owner".equals(attributeValue)) {
								tmp.setAffiliation(1);
							} else if ("admin".equals(attributeValue)) {
								tmp.setAffiliation(2);
							} else if ("member".equals(attributeValue)) {
								tmp.setAffiliation(3);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("item".equals(parser.getName())) {
					groupMemberIQ.getMemberList().add(tmp);
					tmp = null;
				}
				if ("query".equals(parser.getName())) {
					return groupMemberIQ;
				}
			}
		}
	}
}
