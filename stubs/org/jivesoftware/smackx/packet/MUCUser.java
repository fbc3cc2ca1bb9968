/*
 * Stand-in for Smack 3.2.1's org.jivesoftware.smackx.packet.MUCUser. The app was built against an
 * extended Smack whose muc#user extension also carries a join application (<apply>) and the
 * owner's answer to it (<handler>), each with the applicant's student ids (<extende>); no served
 * Smack holds those. This class keeps every member of 3.2.1's MUCUser (the served smackx classes
 * call them) and adds Handler, Apply and Extende with the members GroupManager and
 * NewFriendManager call. Wire form (inside <x xmlns="http://jabber.org/protocol/muc#user">):
 *   <apply from="jid" [reason="..."]><reason>...</reason><extende><item>id</item>...</extende></apply>
 *   <handler from="jid" to="jid" result="true|false" [modification="n"]><extende>...</extende></handler>
 */
package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class MUCUser implements PacketExtension {

    private Invite invite;
    private Decline decline;
    private Item item;
    private String password;
    private Status status;
    private Destroy destroy;
    private Apply apply;
    private Handler handler;

    public String getElementName() {
        return "x";
    }

    public String getNamespace() {
        return "http://jabber.org/protocol/muc#user";
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if (getInvite() != null) {
            buf.append(getInvite().toXML());
        }
        if (getDecline() != null) {
            buf.append(getDecline().toXML());
        }
        if (getItem() != null) {
            buf.append(getItem().toXML());
        }
        if (getPassword() != null) {
            buf.append("<password>").append(getPassword()).append("</password>");
        }
        if (getStatus() != null) {
            buf.append(getStatus().toXML());
        }
        if (getDestroy() != null) {
            buf.append(getDestroy().toXML());
        }
        // The added apply and handler elements come after every element that 3.2.1's MUCUser
        // writes, inside the same x element.
        if (getApply() != null) {
            buf.append(getApply().toXML());
        }
        if (getHandler() != null) {
            buf.append(getHandler().toXML());
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public Invite getInvite() {
        return invite;
    }

    public Decline getDecline() {
        return decline;
    }

    public Item getItem() {
        return item;
    }

    public String getPassword() {
        return password;
    }

    public Status getStatus() {
        return status;
    }

    public Destroy getDestroy() {
        return destroy;
    }

    public Apply getApply() {
        return apply;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }

    public void setDecline(Decline decline) {
        this.decline = decline;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setPassword(String string) {
        this.password = string;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setDestroy(Destroy destroy) {
        this.destroy = destroy;
    }

    public void setApply(Apply apply) {
        this.apply = apply;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private static void attr(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
        }
    }

    public static class Invite {
        private String reason;
        private String from;
        private String to;

        public String getFrom() {
            return from;
        }

        public String getReason() {
            return reason;
        }

        public String getTo() {
            return to;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<invite");
            attr(buf, "to", getTo());
            attr(buf, "from", getFrom());
            buf.append(">");
            if (getReason() != null) {
                buf.append("<reason>").append(StringUtils.escapeForXML(getReason())).append("</reason>");
            }
            buf.append("</invite>");
            return buf.toString();
        }
    }

    public static class Decline {
        private String reason;
        private String from;
        private String to;

        public String getFrom() {
            return from;
        }

        public String getReason() {
            return reason;
        }

        public String getTo() {
            return to;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<decline");
            attr(buf, "to", getTo());
            attr(buf, "from", getFrom());
            buf.append(">");
            if (getReason() != null) {
                buf.append("<reason>").append(StringUtils.escapeForXML(getReason())).append("</reason>");
            }
            buf.append("</decline>");
            return buf.toString();
        }
    }

    public static class Item {
        private String actor;
        private String reason;
        private String affiliation;
        private String jid;
        private String nick;
        private String role;

        public Item(String affiliation, String role) {
            this.affiliation = affiliation;
            this.role = role;
        }

        public String getActor() {
            return actor == null ? "" : actor;
        }

        public String getReason() {
            return reason == null ? "" : reason;
        }

        public String getAffiliation() {
            return affiliation;
        }

        public String getJid() {
            return jid;
        }

        public String getNick() {
            return nick;
        }

        public String getRole() {
            return role;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<item");
            attr(buf, "affiliation", getAffiliation());
            attr(buf, "jid", getJid());
            attr(buf, "nick", getNick());
            attr(buf, "role", getRole());
            if (reason == null && actor == null) {
                buf.append("/>");
            } else {
                buf.append(">");
                if (reason != null) {
                    buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
                }
                if (actor != null) {
                    buf.append("<actor jid=\"").append(StringUtils.escapeForXML(actor)).append("\"/>");
                }
                buf.append("</item>");
            }
            return buf.toString();
        }
    }

    public static class Status {
        private String code;

        public Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public String toXML() {
            return "<status code=\"" + getCode() + "\"/>";
        }
    }

    public static class Destroy {
        private String reason;
        private String jid;

        public String getJid() {
            return jid;
        }

        public String getReason() {
            return reason;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<destroy");
            attr(buf, "jid", getJid());
            buf.append(">");
            if (getReason() != null) {
                buf.append("<reason>").append(StringUtils.escapeForXML(getReason())).append("</reason>");
            }
            buf.append("</destroy>");
            return buf.toString();
        }
    }

    /**
     * The student ids an application names; an empty list when none were given.
     */
    public static class Extende {
        /**
         * Ids are kept in the order added and are escaped in toXML. getItemList hands out this
         * same list, so adding to it changes what is sent.
         */
        private final List<String> itemList = new ArrayList<String>();

        public void addItemList(String item) {
            itemList.add(item);
        }

        public List<String> getItemList() {
            return itemList;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<extende>");
            for (String item : itemList) {
                buf.append("<item>").append(StringUtils.escapeForXML(item)).append("</item>");
            }
            buf.append("</extende>");
            return buf.toString();
        }
    }

    /**
     * A user's application to join the room, sent by the room to its owner.
     */
    public static class Apply {
        private String fromJid;
        private String reason;
        /**
         * Starts as an empty Extende, so toXML writes an empty extende element even when no ids
         * are given; setting it to null leaves the element out.
         */
        private Extende extende = new Extende();

        public String getFromJid() {
            return fromJid;
        }

        public void setFromJid(String fromJid) {
            this.fromJid = fromJid;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public Extende getExtende() {
            return extende;
        }

        public void setExtende(Extende extende) {
            this.extende = extende;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<apply");
            attr(buf, "from", fromJid);
            buf.append(">");
            if (reason != null) {
                buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
            }
            if (extende != null) {
                buf.append(extende.toXML());
            }
            buf.append("</apply>");
            return buf.toString();
        }
    }

    /**
     * The owner's answer to an application (sent by the owner to the room, and by the room to the
     * applicant and, as a presence, to the members); modification is the room's version after it.
     */
    public static class Handler {
        private String fromJid;
        private String toJid;
        private boolean result;
        private long modification;
        /**
         * Unlike Apply's, this starts null, so no extende element is written until one is set.
         */
        private Extende extende;

        public String getFromJid() {
            return fromJid;
        }

        public void setFromJid(String fromJid) {
            this.fromJid = fromJid;
        }

        public String getToJid() {
            return toJid;
        }

        public void setToJid(String toJid) {
            this.toJid = toJid;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public long getModification() {
            return modification;
        }

        public void setModification(long modification) {
            this.modification = modification;
        }

        public Extende getExtende() {
            return extende;
        }

        public void setExtende(Extende extende) {
            this.extende = extende;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<handler");
            attr(buf, "from", fromJid);
            attr(buf, "to", toJid);
            // result is always written, as true or false. modification is written only when
            // non-zero, so 0 and an unset version look the same on the wire.
            attr(buf, "result", String.valueOf(result));
            if (modification != 0) {
                attr(buf, "modification", String.valueOf(modification));
            }
            buf.append(">");
            if (extende != null) {
                buf.append(extende.toXML());
            }
            buf.append("</handler>");
            return buf.toString();
        }
    }
}
