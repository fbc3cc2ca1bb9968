/*
 * Parses a jabber:iq:time reply into an AsyTimeIQ by reading the text of its utc, tz and display
 * elements.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.xmpp.packet.AsyTimeIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * 解析 jabber:iq:time 返回的数据
 * 
 * @fileName AsyTimeIQParseProvider.java
 */
public class AsyTimeIQParseProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AsyTimeIQ asyTimeIQ = new AsyTimeIQ();
		// Loops until the closing query tag. Other elements are passed over, and a missing element
		// leaves its field null.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// nextText leaves the parser on the element's end tag, which the next pass of the
				// loop ignores.
				if ("utc".equals(parser.getName())) {
					// 得到utc对应的
					asyTimeIQ.setUtc(parser.nextText());
				} else if ("tz".equals(parser.getName())) {
					asyTimeIQ.setTz(parser.nextText());
				} else if ("display".equals(parser.getName())) {
					asyTimeIQ.setDisplay(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("query".equals(parser.getName())) {
					return asyTimeIQ;
				}
			}
		}
	}
}
