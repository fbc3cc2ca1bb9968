/*
 * Stand-in for Smack 3.2.1's org.jivesoftware.smackx.muc.RoomInfo (MultiUserChat.getRoomInfo
 * builds it from the room's disco#info). The app was built against an extended Smack whose
 * RoomInfo also gives the room's natural name and the app's room fields; this class keeps every
 * member of 3.2.1's RoomInfo and adds getNaturalName (the conference identity's name) and
 * getModification, getSchoolId, getClassId, read from the muc#roominfo form fields
 * "muc#roominfo_modification", "muc#roominfo_schoolid" and "muc#roominfo_classid".
 */
package org.jivesoftware.smackx.muc;

import java.util.Iterator;

import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DiscoverInfo;

public class RoomInfo {

    private String room;
    private String description = "";
    private String subject = "";
    private int occupantsCount = -1;
    private boolean membersOnly;
    private boolean moderated;
    private boolean nonanonymous;
    private boolean passwordProtected;
    private boolean persistent;
    private String naturalName;
    private long modification;
    private String schoolId;
    private String classId;

    RoomInfo(DiscoverInfo info) {
        super();
        this.room = info.getFrom();
        this.membersOnly = info.containsFeature("muc_membersonly");
        this.moderated = info.containsFeature("muc_moderated");
        this.nonanonymous = info.containsFeature("muc_nonanonymous");
        this.passwordProtected = info.containsFeature("muc_passwordprotected");
        this.persistent = info.containsFeature("muc_persistent");
        Iterator<DiscoverInfo.Identity> identities = info.getIdentities();
        while (identities.hasNext()) {
            DiscoverInfo.Identity identity = identities.next();
            if ("conference".equals(identity.getCategory())) {
                // Only the first identity of category conference is used; with none,
                // getNaturalName gives null.
                this.naturalName = identity.getName();
                break;
            }
        }
        Form form = Form.getFormFrom(info);
        if (form != null) {
            this.description = value(form, "muc#roominfo_description", "");
            this.subject = value(form, "muc#roominfo_subject", "");
            String occupants = value(form, "muc#roominfo_occupants", null);
            this.occupantsCount = occupants == null ? -1 : Integer.parseInt(occupants);
            String version = value(form, "muc#roominfo_modification", null);
            // Smack 3.2.1's RoomInfo reads no such field. Here a missing one leaves 0, and a value
            // that is not a whole number makes Long.parseLong throw out of the constructor.
            this.modification = version == null ? 0 : Long.parseLong(version);
            this.schoolId = value(form, "muc#roominfo_schoolid", null);
            this.classId = value(form, "muc#roominfo_classid", null);
        }
    }

    private static String value(Form form, String name, String none) {
        FormField field = form.getField(name);
        if (field == null) {
            return none;
        }
        Iterator<String> values = field.getValues();
        return values.hasNext() ? values.next() : none;
    }

    public String getRoom() {
        return room;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public int getOccupantsCount() {
        return occupantsCount;
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }

    public boolean isModerated() {
        return moderated;
    }

    public boolean isNonanonymous() {
        return nonanonymous;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public long getModification() {
        return modification;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getClassId() {
        return classId;
    }
}
