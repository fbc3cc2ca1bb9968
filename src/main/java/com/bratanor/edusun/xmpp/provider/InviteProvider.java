/*
 * Parses an invite packet extension from the XML stream. It reads events until the closing x tag,
 * building an InviteExtension.Invite from the invite element's attributes and the text of a reason
 * element. It then stores that invite on a fresh InviteExtension and returns it, leaving the
 * parser on the closing x tag.
 */
package com.bratanor.edusun.xmpp.provider;

import com.bratanor.edusun.xmpp.packet.InviteExtension;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 邀请扩展解析
 */
public class InviteProvider implements PacketExtensionProvider {

	@Override
	public InviteExtension parseExtension(XmlPullParser parser) throws Exception {
		InviteExtension extension = new InviteExtension();

        InviteExtension.Invite invite = null;
		  boolean done = false;
          
          // Each invite start tag replaces the current Invite, so with several the last one wins;
          // with none, the extension gets a null invite.
          while (!done) {
              int eventType = parser.next();

              if (eventType == XmlPullParser.START_TAG) {

                  if ("invite".equals(parser.getName())) {
                	  invite = new InviteExtension.Invite();
                	  invite.setFrom(parser.getAttributeValue("", "from"));
                	  invite.setTo(parser.getAttributeValue("", "to"));
                	  // Stays 0 when the modification attribute is missing or not a number, since
                	  // parseLong then throws and the catch keeps this value; modification="1500"
                	  // gives 1500.
                	  long mLongTime = 0;
                	  try {
						mLongTime = Long.parseLong(parser.getAttributeValue("", "modification"));
					} catch (Exception e) {
						e.printStackTrace();
					}
                	  invite.setModification(mLongTime);
                	  invite.setNickname(parser.getAttributeValue("", "nickname"));
                	  invite.setAffiliation(parser.getAttributeValue("", "affiliation"));
                      
                  } else if ("reason".equals(parser.getName())) {
                      invite.setReason(parser.nextText());

                  }
              } else if (eventType == XmlPullParser.END_TAG) {
                  if (parser.getName().equals("x")) {
                      done = true;
                      extension.setInvite(invite);
                  }
              }
          }

          return extension;
	}



}
