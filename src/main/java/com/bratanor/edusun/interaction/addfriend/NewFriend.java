/*
 * Holds one friend request or group-join request as kept locally and shown by NewFriendAdapter.
 * The status field holds one of the three STAT_ constants, and a non-empty groupId marks the entry
 * as a group-join request. Children are kept as ChInfo objects. The two gen methods turn them into
 * a fixed CHLIST XML string and parse such a string back.
 */
package com.bratanor.edusun.interaction.addfriend;

import android.util.Xml;

import com.bratanor.data.StaticData;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.ChInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class NewFriend {

    public static final int STAT_FOR_AGREE = 2; // 待同意
    public static final int STAT_AGREED = 3; // 已同意
    public static final int STAT_FOR_GROUP_AGREE = 4; // 待同意加入群

    private String userId; // 用户id
    private String headUrl; // 头像url
    private String username; // 真实名称
    private String groupId; // 群id
    private List<ChInfo> studentList; // 孩子列表

    /**
     * Compared against STAT_FOR_AGREE, STAT_AGREED and STAT_FOR_GROUP_AGREE by the adapter and
     * activity; a fresh instance reads 0, which matches none of them.
     */
    private int status;
    private String datestamp;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadUrl() {
        if (!StringUtil.isEmpty(headUrl) && headUrl.startsWith("/")) {
            headUrl = "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT() + headUrl;
        }
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public List<ChInfo> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<ChInfo> studentList) {
        this.studentList = studentList;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDatestamp() {
        return datestamp;
    }

    public void setDatestamp(String datestamp) {
        this.datestamp = datestamp;
    }

    /**
     * Uses only its argument, not this object's own studentList, and returns null when ListUtils
     * reports it empty; one child with id "7", name "Li" and sex "1" yields
     * <CHLIST><CHINFO><CHID>7</CHID><CHNAME>Li</CHNAME><CHSEX>1</CHSEX></CHINFO></CHLIST>.
     */
    public String genStudentListToXml(List<ChInfo> studentList) {
        if (ListUtils.isEmpty(studentList)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer("");
        buffer.append("<CHLIST>");
        for (ChInfo entry : studentList) {
            buffer.append("<CHINFO>");
            buffer.append("<CHID>").append(entry.getId()).append("</CHID>");
            buffer.append("<CHNAME>").append(entry.getRealName()).append("</CHNAME>");
            buffer.append("<CHSEX>").append(entry.getGender()).append("</CHSEX>");
            buffer.append("</CHINFO>");
        }
        buffer.append("</CHLIST>");
        return buffer.toString();
    }

    public List<ChInfo> genXmlToStudentList(String input) {
        if (StringUtil.isEmpty(input)) {
            return null;
        }
        List<ChInfo> list = null;
        try {
            XmlPullParser xp = Xml.newPullParser();
            xp.setInput(new StringReader(input));
            ChInfo courseInfo = null;
            int eventCode = xp.getEventType();
            // The numeric codes are XmlPullParser event types: 0 start of document, 1 end of
            // document, 2 start tag, 3 end tag.
            while (eventCode != 1) {
                switch (eventCode) {
                    case 0: // 开始读取
                        list = new ArrayList<>();
                        break;
                    case 2: // 读取开始标签
                        if (xp.getName().equals("CHINFO")) { // 读取到文档对象标签，新建文档对象
                            courseInfo = new ChInfo();
                        } else if (xp.getName().equals("CHID")) {
                            // Steps onto the tag's text before reading it; an empty element such
                            // as <CHID></CHID> leaves the parser on the end tag, so the field is
                            // set to null.
                            xp.next();
                            courseInfo.setId(xp.getText());
                        } else if (xp.getName().equals("CHNAME")) {
                            xp.next();
                            courseInfo.setRealName(xp.getText());
                        } else if (xp.getName().equals("CHSEX")) {
                            xp.next();
                            courseInfo.setGender(xp.getText());
                        }
                        break;
                    case 3:
                        if (xp.getName().equals("CHINFO")) {
                            // An entry is added only at its closing CHINFO tag, so an entry cut
                            // off before that tag is dropped.
                            list.add(courseInfo);
                            courseInfo = null;
                        }
                        break;
                }
                eventCode = xp.next();

            }
        } catch (Exception e) {
            LogUtil.e("NewFriend", "解析孩子xml出错", e);
        }
        // Returns null for empty input or when the parser cannot be set up; otherwise it returns
        // the children collected before the document end or the first error.
        return list;
    }
}
