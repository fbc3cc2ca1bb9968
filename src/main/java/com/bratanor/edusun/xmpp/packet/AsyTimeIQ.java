/*
 * Builds a jabber:iq:time IQ whose query element carries optional utc, tz and display values.
 * AsyTimeIQParseProvider fills these same fields from a reply.
 */
package com.bratanor.edusun.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

/***
 * jabber:iq:time 时间查询
 * 
 * @fileName AsyTimeIQ.java
 */
public class AsyTimeIQ extends IQ {
	private String utc;
	private String tz;
	private String display;

	public AsyTimeIQ() {

	}

	@Override
	public String getChildElementXML() {
		StringBuffer msgContext = new StringBuffer("");
		msgContext.append("<query xmlns=").append("\"jabber:iq:time\"")
				.append(">");

		// Null and empty values are both skipped. With only utc set to U the child is <query
		// xmlns="jabber:iq:time"><utc>U</utc></query>, and with nothing set the query is empty.
		if (utc != null && !utc.equals("")) {
			msgContext.append("<utc>").append(utc).append("</utc>");
		}
		if (tz != null && !tz.equals("")) {
			msgContext.append("<tz>").append(tz).append("</tz>");
		}
		if (display != null && !display.equals("")) {
			msgContext.append("<display>").append(display).append("</display>");
		}
		msgContext.append("</query>");

		return msgContext.toString();
	}

	public String getUtc() {
		return utc;
	}

	public void setUtc(String utc) {
		this.utc = utc;
	}

	public String getTz() {
		return tz;
	}

	public void setTz(String tz) {
		this.tz = tz;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

}
