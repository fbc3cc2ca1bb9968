/*
 * Adds or strips the GetDM() suffix on user ids and the "@conference."+GetDM() suffix on group
 * ids, returning the input unchanged when there is nothing to add or strip.
 */
package com.bratanor.edusun.interaction;

import com.bratanor.data.StaticData;

public class InteractionUtil {

    /**
     * 切除域
     */
    public static String cutDomain(String userId) {

        // index > 0 keeps an id that starts with the suffix whole; with GetDM() "d", "bob@d"
        // becomes "bob".
        int index = userId.indexOf("@" + StaticData.getInstance().GetDM());
        if (index > 0) {
            userId = userId.substring(0, index);
        }
        return userId;
    }

    /**
     * 添加域
     */
    public static String addDomain(String userId) {

        // Matches GetDM() anywhere without the "@", so any id that already contains that text is
        // left as is.
        int index = userId.indexOf(StaticData.getInstance().GetDM());
        if (index < 0) {
            userId = userId + "@" + StaticData.getInstance().GetDM();
        }
        return userId;
    }

    /**
     * 切除群域
     */
    public static String cutGroupDomain(String groupId) {

        int index = groupId.indexOf("@conference." + StaticData.getInstance().GetDM());
        if (index > 0) {
            groupId = groupId.substring(0, index);
        }
        return groupId;
    }

    /**
     * 添加群域
     */
    public static String addGroupDomain(String groupId) {

        int index = groupId.indexOf("@conference." + StaticData.getInstance().GetDM());
        if (index < 0) {
            groupId = groupId + "@conference." + StaticData.getInstance().GetDM();
        }
        return groupId;
    }
}
