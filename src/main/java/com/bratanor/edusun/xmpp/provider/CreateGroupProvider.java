/*
 * Parses a create-room reply into a CreateGroupIQ holding one GroupInfo with the room's name, id
 * and version.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.xmpp.packet.CreateGroupIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * xml解析
 */
public class CreateGroupProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CreateGroupIQ createGroupIQ = new CreateGroupIQ();
		GroupInfo tmp = null;
		while (true) {
			// Checks the current event before advancing, unlike the other providers. The start tag
			// the parser already sits on is therefore seen, and if it is x it creates the
			// GroupInfo.
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				if ("x".equals(parser.getName())) {
					tmp = new GroupInfo();
				} else if ("naturalName".equals(parser.getName())) {
					tmp.setName(parser.nextText());
				} else if ("roomid".equals(parser.getName())) {
					// The room id has its group domain cut off, and version must be numeric or
					// parsing throws.
					tmp.setId(InteractionUtil.cutGroupDomain(parser.nextText()));
				} else if ("version".equals(parser.getName())) {
					tmp.setModification(Long.parseLong(parser.nextText()));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("x".equals(parser.getName())) {
					createGroupIQ.setGroupInfo(tmp);
					return createGroupIQ;
				}
			}
			parser.next();
		}
	}
}
