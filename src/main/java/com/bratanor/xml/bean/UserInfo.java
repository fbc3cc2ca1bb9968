/*
 * Holds one user's profile as a serializable bean, plus a converter between a list of ChInfo
 * children and an XML fragment. Most members are plain getters and setters; a few normalize on the
 * way in or out. Head image URLs are stored with the file-server prefix from StaticData stripped,
 * and the prefix is added back when read. Gender and role id are stored as strings but exposed as
 * ints. genStudentsToXml writes CHLIST/CHINFO elements using the same tag names that
 * genXmlToStudents reads, so its output can be parsed back into ChInfo objects.
 */
package com.bratanor.xml.bean;

import android.annotation.SuppressLint;
import android.util.Xml;

import com.bratanor.data.StaticData;
import com.bratanor.util.StringUtil;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户基本信息
 */
public class UserInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 5948410895904887658L;

    /**
     * Values returned by getGender, which also returns GENDER_MALE (0) when no gender string is
     * stored.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    /**
     * Role codes that getRoleId parses from the stored roleId string.
     */
    public static final int ROLE_TEACHER = 6;
    public static final int ROLE_PARENT = 8;
    public static final int ROLE_STUDENT = 9;

    /**
     * Codes for the subscription field; setSubscription stores any int without checking it against
     * these.
     */
    public static final int SUBSCRIPTION_NONE = 1;
    public static final int SUBSCRIPTION_TO = 2;
    public static final int SUBSCRIPTION_FROM = 3;
    public static final int SUBSCRIPTION_BOTH = 4;
    public static final int SUBSCRIPTION_REMOVE = 5;

    /**
     * Codes for the ask field; setAsk does not check them either.
     */
    public static final int ASK_SUBSCRIBE = 1;
    public static final int ASK_UNSUBSCRIBE = 2;

    // 家长/学生
    private String perId;
    // 拼音
    private String namePy;
    private String level;
    private String roleId;
    private String schName;
    private String classId;
    private String relation;
    /** 0：男，1女 */
    private String gender;
    // 签名
    private String signature;
    // '登录名'
    private String loginName;
    // 'id'
    private String id;
    // '6:教师; 8:家长; 9：学生'
    private String roleName;
    // 基本信息修改时间
    private long modification;
    private String realName;
    // 学校id
    private String schoolId;
    // 'headdir＋headpath'
    private String headUrl;
    private String email;
    // 在线状态，1在线，0不在线
    private int onlineFlag;
    private String remark;
    private String tel;
    private String birthday;
    // 是否修改过登录名
    private String isUpdateLoginName;
    private String course;

    private int subscription;

    private int ask;

    private String position;
    // 是否有账号, 1：有账号，0: 没有账号
    private int accountFlag;
    private String inteCount;

    // 错误信息
    private String errMsg = "";

    public String getInteCount() {
        return inteCount;
    }

    public void setInteCount(String inteCount) {
        this.inteCount = inteCount;
    }

    /**
     * 是否修改过登录名
     * 
     * @return the isUpdateLoginName 1:修改过, 0：没有修改过;
     */
    public String getIsUpdateLoginName() {
        return isUpdateLoginName;
    }

    /**
     * 设置是否修改过登录名
     * 
     * @param isUpdateLoginName the isUpdateLoginName to set
     */
    public void setIsUpdateLoginName(String isUpdateLoginName) {
        this.isUpdateLoginName = isUpdateLoginName;
    }

    /**
     * 获取标识
     * 
     * @return the id
     */
    public String getId() {
        return id;
    }

    /** 设置标识 */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取真实姓名
     * 
     * @return the realName
     */
    public String getRealName() {
        return realName;
    }

    /** 设置真实姓名 */
    public void setRealName(String realName) {
        // Maps null to "", so getRealName returns non-null once this setter has run.
        if (realName != null) {
            this.realName = realName;
        } else {
            this.realName = "";
        }
    }

    /**
     * 获取登录名
     * 
     * @return
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * 设置登录名
     * 
     * @param loginName 登录名
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * 获取头像路径
     * 
     * @return
     */
    public String getHeadUrl() {
        // Returns "" for a null or empty path rather than null.
        String headUrl_in = "";
        if (StringUtil.isEmpty(headUrl)) {
            return headUrl_in;
        }
        if (headUrl.startsWith("/")) {
            headUrl = "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT()
                    + headUrl;
        }
        return headUrl;
    }

    /** 设置头像路径 */
    public void setHeadUrl(String headUrl) {
        if (!StringUtil.isEmpty(headUrl)) {
            headUrl = headUrl.replace("http://" + StaticData.getInstance().GetFileServerIP() + ":"
                    + StaticData.getInstance().getFSPT(), "");
        }
        this.headUrl = headUrl;
    }

    /**
     * 获取性别
     * 
     * @return
     */
    public int getGender() {
        // A null or empty gender gives 0. Any other text must be a decimal integer, or
        // Integer.parseInt throws NumberFormatException.
        if (StringUtil.isEmpty(gender)) {
            return 0;
        } else {
            return Integer.parseInt(gender);
        }
    }

    /** 设置性别 */
    public void setGender(int gender) {
        // Stored as its decimal string, which getGender parses back.
        this.gender = String.valueOf(gender);
    }

    /**
     * 获取个性签名
     * 
     * @return
     */
    public String getSignature() {
        return signature;
    }

    /** 设置个性签名 */
    public void setSignature(String signature) {
        // Maps null to "", in the same way as setRealName.
        if (signature != null) {
            this.signature = signature;
        } else {
            this.signature = "";
        }
    }

    /**
     * 获取邮箱
     * 
     * @return
     */
    public String getEmail() {
        return email;
    }

    /** 设置邮箱 */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 获取拼音
     * 
     * @return
     */
    public String getNamePy() {
        return namePy;
    }

    /** 设置拼音 */
    public void setNamePy(String namePy) {
        this.namePy = namePy;
    }

    /**
     * 获取是否在线标识
     * 
     * @return 1：在线，0：不在线
     */
    public int getOnlineFlag() {
        return onlineFlag;
    }

    /** 设置是否在线标识 */
    public void setOnlineFlag(int onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    /**
     * 是否有账号, 1：有账号，0: 没有账号
     * 
     * @return
     */
    public int getAccountFlag() {
        return accountFlag;
    }

    /**
     * 是否有账号, 1：有账号，0: 没有账号
     */
    public void setAccountFlag(int accountFlag) {
        this.accountFlag = accountFlag;
    }

    public int getRoleId() {
        // roleId must already hold a decimal string, for example one stored by setRoleId.
        // Integer.parseInt throws NumberFormatException on null or non-numeric text.
        return Integer.parseInt(roleId);
    }

    /**
     * 设置角色编号
     * 
     * @param roleId
     */
    public void setRoleId(int roleId) {
        this.roleId = String.valueOf(roleId);
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * 设置角色名称
     * 
     * @param roleName 6:教师; 8:家长; 9：学生
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getPerId() {
        return perId;
    }

    public void setPerId(String perId) {
        this.perId = perId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSchName() {
        return schName;
    }

    public void setSchName(String schName) {
        this.schName = schName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * Null until setStudents is called. genStudentsToXml works on the list passed to it, not on
     * this field.
     */
    private List<ChInfo> students = null;

    public List<ChInfo> getStudents() {
        return students;
    }

    public void setStudents(List<ChInfo> students) {
        this.students = students;
    }

    public String genStudentsToXml(List<ChInfo> students) {
        // A null list gives null, while an empty list gives "<CHLIST></CHLIST>".
        if (students == null) {
            return null;
        }
        StringBuffer stringBufferResult = new StringBuffer("");
        stringBufferResult.append("<CHLIST>");
        Iterator<ChInfo> iterator = students.iterator();
        while (iterator.hasNext()) {
            ChInfo chInfo = iterator.next();
            stringBufferResult.append("<CHINFO>");

            // Empty school and class ids and names are written as empty elements. Only the name
            // fields go through escapeXml; the ids and birthday are appended as they are.
            stringBufferResult.append("<SCHID>").append(StringUtil.isEmpty(chInfo.getSchId()) ? "" : chInfo.getSchId())
                    .append("</SCHID>");
            stringBufferResult.append("<SCHNAME>")
                    .append(StringUtil.isEmpty(chInfo.getSchName()) ? "" : escapeXml(chInfo.getSchName())).append("</SCHNAME>");
            stringBufferResult.append("<CLAID>").append(StringUtil.isEmpty(chInfo.getClsId()) ? "" : chInfo.getClsId())
                    .append("</CLAID>");
            stringBufferResult.append("<CLANAME>")
                    .append(StringUtil.isEmpty(chInfo.getClsName()) ? "" : escapeXml(chInfo.getClsName())).append("</CLANAME>");
            stringBufferResult.append("<CHID>").append(chInfo.getId()).append("</CHID>");
            stringBufferResult.append("<CHNAME>").append(escapeXml(chInfo.getRealName())).append("</CHNAME>");
            stringBufferResult.append("<CHSEX>").append(chInfo.getGender()).append("</CHSEX>");
            stringBufferResult.append("<CHBIR>")
                    .append(StringUtil.isEmpty(chInfo.getChBir()) ? "" : chInfo.getChBir()).append("</CHBIR>");
            stringBufferResult.append("</CHINFO>");
        }
        stringBufferResult.append("</CHLIST>");
        return stringBufferResult.toString();
    }

    /**
     * Escapes only &, < and >, which is enough for element text; quotes are left as they are
     * because no attributes are written.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & must be replaced first, or the & in "&lt;" would be escaped again. "a<b&c" becomes
        // "a<b&amp;c" and then "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Walks the pull-parser events of the fragment, builds one ChInfo per CHINFO element and fills
     * it from the field tags inside. Parser and I/O errors propagate as the declared Exception.
     */
    @SuppressLint("NewApi")
    public List<ChInfo> genXmlToStudents(String xmlCHContent) throws Exception {
        List<ChInfo> childrenInfo = null;
        ChInfo ci = null;
        XmlPullParser pullParser = Xml.newPullParser();
        StringReader reader = new StringReader(xmlCHContent);
        // 设置输入流
        pullParser.setInput(reader);
        // 获取当前的解析事件
        int eventCode = pullParser.getEventType();
        // 判断事件是否是文档的结束
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
            // 开始解析
            case XmlPullParser.START_DOCUMENT:
                // getEventType reports START_DOCUMENT first after setInput, so the list exists
                // before any tag is handled.
                childrenInfo = new ArrayList<ChInfo>();
                break;

            case XmlPullParser.START_TAG:
                // Field tags only fill ci, which is non-null only between a CHINFO start tag and
                // its end tag.
                if (pullParser.getName().equals("CHINFO")) {
                    ci = new ChInfo();
                } else if (pullParser.getName().equals("SCHID")) {
                    // Steps onto the element's text. For an empty element this lands on the
                    // END_TAG, where getText returns null, so the setter receives null. The next()
                    // at the bottom of the loop then moves past the field, and field end tags are
                    // ignored.
                    eventCode = pullParser.next();
                    ci.setSchId(pullParser.getText());
                } else if (pullParser.getName().equals("SCHNAME")) {
                    eventCode = pullParser.next();
                    ci.setSchName(pullParser.getText());
                } else if (pullParser.getName().equals("CLAID")) {
                    eventCode = pullParser.next();
                    ci.setClsId(pullParser.getText());
                } else if (pullParser.getName().equals("CLANAME")) {
                    eventCode = pullParser.next();
                    ci.setClsName(pullParser.getText());
                } else if (pullParser.getName().equals("CHID")) {
                    eventCode = pullParser.next();
                    ci.setId(pullParser.getText());
                } else if (pullParser.getName().equals("CHNAME")) {
                    eventCode = pullParser.next();
                    ci.setRealName(pullParser.getText());
                } else if (pullParser.getName().equals("CHSEX")) {
                    eventCode = pullParser.next();
                    ci.setGender(pullParser.getText());
                } else if (pullParser.getName().equals("CHBIR")) {
                    eventCode = pullParser.next();
                    ci.setChBir(pullParser.getText());

                }
                break;
            case XmlPullParser.END_TAG:
                if (pullParser.getName().equals("CHINFO")) {
                    // A child is added only when its CHINFO closes, and ci is reset so the next
                    // CHINFO starts fresh.
                    childrenInfo.add(ci);
                    ci = null;
                }
                break;
            }
            // 进入下一个元素并触发相应事件
            eventCode = pullParser.next();
        }
        // An input with no CHINFO elements gives an empty list.
        return childrenInfo;
    }

    // 错误信息
    public String getErrMsg() {
        // Starts as "" rather than null.
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * 修改时间
     * 
     * @return the modification
     */
    public long getModification() {
        return modification;
    }

    /**
     * 修改时间
     * 
     * @param modification 修改时间
     */
    public void setModification(long modification) {
        this.modification = modification;
    }

    public int getAsk() {
        return ask;
    }

    public void setAsk(int ask) {
        this.ask = ask;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

}
