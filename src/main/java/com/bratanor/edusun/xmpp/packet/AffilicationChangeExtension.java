/*
 * Models a notice that a group member's role changed, carried as an x element in the
 * muc#affilicationchange namespace, and writes it back as XML. An Item holds the member's jid, the
 * new role and the group's modification number. toXML writes these as attributes of a single item
 * child.
 */
package com.bratanor.edusun.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/***
 * 群成员角色变更通知
 * 
 * @fileName AffilicationChangeExtension.java
 */
public class AffilicationChangeExtension implements PacketExtension {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "http://jabber.org/protocol/muc#affilicationchange";

	/**
	 * When item is null, toXML writes only the empty wrapper element.
	 */
	private Item item;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	/**
	 * <x xmlns="...#affilicationchange"><item jid="" affilication="" modification=""/></x>, the
	 * attribute names as AffilicationChangeProvider reads them.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (item != null) {
			buf.append("<item");
			// jid and affilication are escaped, and each is left out entirely when null, so a
			// partly filled Item still gives well-formed XML.
			if (item.getJid() != null) {
				buf.append(" jid=\"").append(StringUtils.escapeForXML(item.getJid())).append("\"");
			}
			if (item.getAffilication() != null) {
				buf.append(" affilication=\"").append(StringUtils.escapeForXML(item.getAffilication())).append("\"");
			}
			// modification is a primitive long, so it is always written, as 0 when it was never
			// set.
			buf.append(" modification=\"").append(item.getModification()).append("\"/>");
		}
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}

	/**
	 * 变更的成员：jid、新角色（owner/admin/member）和群的新版本号
	 */
	public static class Item {
		private String jid;
		private String affilication;
		private long modification;

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public String getAffilication() {
			return affilication;
		}

		public void setAffilication(String affilication) {
			this.affilication = affilication;
		}

		public long getModification() {
			return modification;
		}

		public void setModification(long modification) {
			this.modification = modification;
		}
	}
}
