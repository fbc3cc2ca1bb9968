/*
 * Stand-in for Smack 3.2.1's org.jivesoftware.smackx.provider.MUCUserProvider (smack.providers
 * names this class for <x xmlns="http://jabber.org/protocol/muc#user">). It parses what 3.2.1
 * parses and also the <apply> and <handler> elements of the stand-in MUCUser (see there).
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.packet.MUCUser;
import org.xmlpull.v1.XmlPullParser;

public class MUCUserProvider implements PacketExtensionProvider {

    public MUCUserProvider() {
    }

    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        MUCUser mucUser = new MUCUser();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("invite")) {
                    mucUser.setInvite(parseInvite(parser));
                } else if (name.equals("item")) {
                    mucUser.setItem(parseItem(parser));
                } else if (name.equals("password")) {
                    mucUser.setPassword(parser.nextText());
                } else if (name.equals("status")) {
                    mucUser.setStatus(new MUCUser.Status(parser.getAttributeValue("", "code")));
                } else if (name.equals("decline")) {
                    mucUser.setDecline(parseDecline(parser));
                } else if (name.equals("destroy")) {
                    mucUser.setDestroy(parseDestroy(parser));
                } else if (name.equals("apply")) {
                    mucUser.setApply(parseApply(parser));
                } else if (name.equals("handler")) {
                    mucUser.setHandler(parseHandler(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }
        return mucUser;
    }

    private MUCUser.Item parseItem(XmlPullParser parser) throws Exception {
        boolean done = false;
        MUCUser.Item item = new MUCUser.Item(parser.getAttributeValue("", "affiliation"),
                parser.getAttributeValue("", "role"));
        item.setNick(parser.getAttributeValue("", "nick"));
        item.setJid(parser.getAttributeValue("", "jid"));
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("actor")) {
                    item.setActor(parser.getAttributeValue("", "jid"));
                }
                if (parser.getName().equals("reason")) {
                    item.setReason(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    done = true;
                }
            }
        }
        return item;
    }

    private MUCUser.Invite parseInvite(XmlPullParser parser) throws Exception {
        boolean done = false;
        MUCUser.Invite invite = new MUCUser.Invite();
        invite.setFrom(parser.getAttributeValue("", "from"));
        invite.setTo(parser.getAttributeValue("", "to"));
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("reason")) {
                    invite.setReason(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("invite")) {
                    done = true;
                }
            }
        }
        return invite;
    }

    private MUCUser.Decline parseDecline(XmlPullParser parser) throws Exception {
        boolean done = false;
        MUCUser.Decline decline = new MUCUser.Decline();
        decline.setFrom(parser.getAttributeValue("", "from"));
        decline.setTo(parser.getAttributeValue("", "to"));
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("reason")) {
                    decline.setReason(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("decline")) {
                    done = true;
                }
            }
        }
        return decline;
    }

    private MUCUser.Destroy parseDestroy(XmlPullParser parser) throws Exception {
        boolean done = false;
        MUCUser.Destroy destroy = new MUCUser.Destroy();
        destroy.setJid(parser.getAttributeValue("", "jid"));
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("reason")) {
                    destroy.setReason(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("destroy")) {
                    done = true;
                }
            }
        }
        return destroy;
    }

    private MUCUser.Apply parseApply(XmlPullParser parser) throws Exception {
        MUCUser.Apply apply = new MUCUser.Apply();
        apply.setFromJid(parser.getAttributeValue("", "from"));
        // The reason may come as an attribute of <apply>. A <reason> child met later in the loop
        // overwrites that value, so the child wins when both are present.
        apply.setReason(parser.getAttributeValue("", "reason"));
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("reason")) {
                    apply.setReason(parser.nextText());
                } else if (parser.getName().equals("extende")) {
                    // parseExtende reads through its own </extende> end tag, so this loop resumes
                    // after it. A second <extende> child replaces the first.
                    apply.setExtende(parseExtende(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("apply")) {
                    done = true;
                }
            }
        }
        return apply;
    }

    private MUCUser.Handler parseHandler(XmlPullParser parser) throws Exception {
        MUCUser.Handler handler = new MUCUser.Handler();
        handler.setFromJid(parser.getAttributeValue("", "from"));
        handler.setToJid(parser.getAttributeValue("", "to"));
        // Only the exact text "true" sets the result. A missing attribute or any other text,
        // "TRUE" included, gives false.
        handler.setResult("true".equals(parser.getAttributeValue("", "result")));
        String modification = parser.getAttributeValue("", "modification");
        // Without a modification attribute the setter is never called. A value that is not a
        // decimal long makes Long.parseLong throw NumberFormatException, which leaves
        // parseExtension.
        if (modification != null) {
            handler.setModification(Long.parseLong(modification));
        }
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("extende")) {
                    handler.setExtende(parseExtende(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("handler")) {
                    done = true;
                }
            }
        }
        return handler;
    }

    private MUCUser.Extende parseExtende(XmlPullParser parser) throws Exception {
        MUCUser.Extende extende = new MUCUser.Extende();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    // Each <item> child adds its text in document order. nextText throws if an
                    // item holds child elements.
                    extende.addItemList(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("extende")) {
                    done = true;
                }
            }
        }
        return extende;
    }
}
