/*
 * Parses an affiliation-change packet extension into an AffilicationChangeExtension holding one
 * Item with a JID, an affiliation and a modification number.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.xmpp.packet.AffilicationChangeExtension;
import com.bratanor.edusun.xmpp.packet.AffilicationChangeExtension.Item;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * xml解析
 * 
 * @fileName AffilicationChangeProvider.java
 */
public class AffilicationChangeProvider implements PacketExtensionProvider {

	@Override
	public AffilicationChangeExtension parseExtension(XmlPullParser parser)
			throws Exception {
		AffilicationChangeExtension changeExtension = new AffilicationChangeExtension();
		boolean done = false;
		Item item = null;
		// Reads until the closing x tag. Each item start tag replaces the previous Item, so only
		// the last item is stored, and without any item the extension's item is null.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName())) {
					item = new Item();
					item.setJid(parser.getAttributeValue("", "jid"));
					item.setAffilication(parser.getAttributeValue("",
							"affilication"));
					// A missing or non-numeric modification attribute leaves 0 and prints a stack
					// trace rather than failing the parse.
					long modification = 0l;
					try {
						modification = Long.parseLong(parser.getAttributeValue(
								"", "modification"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					item.setModification(modification);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("x")) {
					changeExtension.setItem(item);
					done = true;
				}
			}
		}
		return changeExtension;
	}

}
