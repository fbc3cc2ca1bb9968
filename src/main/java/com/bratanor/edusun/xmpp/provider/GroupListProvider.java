/*
 * Parses a jabber:iq:rooms reply into a GroupListIQ. It builds one GroupInfo per item from the
 * item's child elements, appends it when the item closes and returns the result at the query end
 * tag.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.xmpp.packet.GroupListIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * xml解析
 * 
 * @fileName GroupListProvider.java
 */
public class GroupListProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		GroupListIQ groupListIQ = new GroupListIQ();
		GroupInfo tmp = null;
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// The name element becomes the id with its group domain cut, naturalName the
				// display name and subject the photo URL. description, affliation, classid and
				// schid fill their same-named fields, and any other element is skipped.
				if ("item".equals(parser.getName())) {
					tmp = new GroupInfo();
				} else if ("name".equals(parser.getName())) {
					tmp.setId(InteractionUtil.cutGroupDomain(parser.nextText()));
				} else if ("naturalName".equals(parser.getName())) {
					tmp.setName(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					tmp.setDescription(parser.nextText());
				} else if ("affliation".equals(parser.getName())) {
					tmp.setAffliation(parser.nextText());
				} else if ("subject".equals(parser.getName())) {
					tmp.setPhotoUrl(parser.nextText());
				} else if ("modification".equals(parser.getName())) {
					// A missing or non-numeric modification is stored as 0 without an error, so
					// one bad value does not stop the list from parsing.
					long modification = 0l;
					try {
						modification = Long.parseLong(parser.nextText());
					} catch (Exception e) {
					}
					tmp.setModification(modification);
				} else if ("classid".equals(parser.getName())) {
					tmp.setClassId(parser.nextText());
				} else if ("schid".equals(parser.getName())) {
					tmp.setSchId(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("item".equals(parser.getName())) {
					groupListIQ.getGroupList().add(tmp);
					tmp = null;
				}
				if ("query".equals(parser.getName())) {
					return groupListIQ;
				}
			}
		}
	}
}
