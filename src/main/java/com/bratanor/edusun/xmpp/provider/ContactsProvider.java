/*
 * Parses a roster-version reply into a ContactsIQ. It creates one UserInfo per item element from
 * that element's attributes and appends it to the list when the item closes.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.xmpp.packet.ContactsIQ;
import com.bratanor.xml.bean.UserInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * xml解析
 * 
 * @fileName ContactsProvider.java
 */
public class ContactsProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ContactsIQ contactsIQ = new ContactsIQ();
		UserInfo tmp = null;
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName())) {
					tmp = new UserInfo();
					// Attributes are matched by name, so their order does not matter, and
					// attributes with other names are skipped.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attributeName = parser.getAttributeName(i);
						// The JID loses its domain to become the user id, and the name attribute
						// is stored as the remark.
						if ("jid".equals(attributeName)) {
							tmp.setId(InteractionUtil.cutDomain(parser
									.getAttributeValue(i)));
						} else if ("name".equals(attributeName)) {
							tmp.setRemark(parser.getAttributeValue(i));
						} else if ("subscription".equals(attributeName)) {
							String attributeValue = parser.getAttributeValue(i);
							// Subscription values map none to 1, to to 2, from to 3, both to 4 and
							// remove to 5. Any other value leaves the UserInfo default.
							if ("none".equals(attributeValue)) {
								tmp.setSubscription(1);
							} else if ("to".equals(attributeValue)) {
								tmp.setSubscription(2);
							} else if ("from".equals(attributeValue)) {
								tmp.setSubscription(3);
							} else if ("both".equals(attributeValue)) {
								tmp.setSubscription(4);
							} else if ("remove".equals(attributeValue)) {
								tmp.setSubscription(5);
							}
						} else if ("ver".equals(attributeName)) {
							// ver is parsed without a fallback, so a non-numeric value throws out
							// of parseIQ and no list is returned.
							tmp.setModification(Long.parseLong(parser
									.getAttributeValue(i)));
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("item".equals(parser.getName())) {
					contactsIQ.getUserList().add(tmp);
					tmp = null;
				}
				if ("query".equals(parser.getName())) {
					return contactsIQ;
				}
			}
		}
	}
}
