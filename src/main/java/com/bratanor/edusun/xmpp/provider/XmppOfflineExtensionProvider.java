/*
 * Builds an XmppOfflineExtension whose message time is the raw messagetime attribute of the
 * element the parser is on, kept as a string and null when absent; the parser is not advanced.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.xmpp.packet.XmppOfflineExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 离线消息扩展
 */
public class XmppOfflineExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		XmppOfflineExtension xmppOfflineExtension = new XmppOfflineExtension();
		
		xmppOfflineExtension.setMessageTime(parser.getAttributeValue("", "messagetime"));

		return xmppOfflineExtension;
	}




}
