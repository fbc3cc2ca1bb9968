/*
 * Wraps one process-wide SQLiteDatabase and maps the app's model beans to and from its tables:
 * users and contacts, groups and members, chat summaries and message history, notices, homework,
 * scores, rewards, discussions, attendance, leave, new-friend requests and unread counters. The
 * connection lives in a static field. getInstance or getDatabase opens it lazily and returns the
 * singleton. Methods copy columns one by one between ContentValues or a Cursor and the beans, and
 * many upserts are done as delete-then-insert. List variants wrap the single-item method in one
 * transaction, so an exception that escapes an item skips setTransactionSuccessful and rolls back
 * the whole batch. Several notice, comment, homework and score-list methods close the shared
 * connection and set it to null, so the next call must go through getInstance again.
 */
package com.bratanor.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratanor.data.ConstData;
import com.bratanor.data.FileCacheUtil;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.interaction.addfriend.NewFriend;
import com.bratanor.edusun.main.score.ScoreResult;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.edusun.model.ClassQuestion;
import com.bratanor.edusun.model.CommentModel;
import com.bratanor.edusun.model.GradeSet;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.edusun.model.HCourse;
import com.bratanor.edusun.model.HomeWork;
import com.bratanor.edusun.model.NQuestion;
import com.bratanor.edusun.model.RewardCommentInfo;
import com.bratanor.edusun.model.RewardInfo;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.edusun.model.ScoreDetailInfo;
import com.bratanor.edusun.model.ScoreInfo;
import com.bratanor.edusun.model.ScoreInfoP;
import com.bratanor.edusun.model.ScoreSingle;
import com.bratanor.edusun.model.ScrollPic;
import com.bratanor.edusun.model.Subject;
import com.bratanor.edusun.model.Unread;
import com.bratanor.edusun.parentsparty.model.Question;
import com.bratanor.util.CharacterParser;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StaticValue;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.ClassInfo;
import com.bratanor.xml.bean.IncreMessageInfo;
import com.bratanor.xml.bean.LEAVERESP;
import com.bratanor.xml.bean.MessageInfo;
import com.bratanor.xml.bean.ModelType;
import com.bratanor.xml.bean.SAGRNPesp;
import com.bratanor.xml.bean.SAGRTPesp;
import com.bratanor.xml.bean.UserInfo;
import com.bratanor.xml.bean.ZANLS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作的工具类
 */
@SuppressLint("DefaultLocale")
public class DbUtil {
    private static final String TAG = "DbUtil";
    /**
     * The one connection shared by every call. It is null until getInstance or getDatabase opens
     * it, and null again after close() or after any method that closes it itself. Almost every
     * data method uses it without a null check, so it has to be reopened through a factory before
     * the next use.
     */
    private static SQLiteDatabase db = null;
    /**
     * Singleton holder. close() does not clear it, so later factory calls only reopen db and hand
     * back the same object.
     */
    private static DbUtil dbUtil = null;

    /**
     * Works like getInstance except that dbName is passed to DatabaseHelper. The name only matters
     * when no connection is open; an already open db is returned unchanged whatever name is
     * passed. The contexts parameter is ignored, because EduSunApp.context is what reaches
     * DatabaseHelper.
     */
    @Deprecated
    public static DbUtil getDatabase(Context contexts, String dbName) {
        if (db == null) {
            db = new DatabaseHelper(EduSunApp.context, dbName).getWritableDatabase();
        }
        if (dbUtil == null) {
            dbUtil = new DbUtil();
        }
        // 释放SQLite占用的内存
        SQLiteDatabase.releaseMemory();
        return dbUtil;
    }

    /**
     * 获取数据操作对象
     */
    public static DbUtil getInstance() {
        // Opens the database lazily, passing a null name to DatabaseHelper, and creates the
        // singleton once. An open connection, even one opened by getDatabase under another name,
        // is reused as is. Call this again after any method that closes db, because that method
        // leaves the field null.
        if (db == null) {
            db = new DatabaseHelper(EduSunApp.context, null).getWritableDatabase();
        }
        if (dbUtil == null) {
            dbUtil = new DbUtil();
        }
        // 释放SQLite占用的内存
        SQLiteDatabase.releaseMemory();
        return dbUtil;
    }

    public static void close() {
        // Can be called repeatedly. A null or already closed db is skipped, and the field is
        // always reset to null so the next getInstance opens a fresh connection. The DbUtil
        // singleton itself is kept.
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
            db = null;
        }
    }

    /**
     * 增加一个用户信息
     *
     * @param info
     */
    public void addUserInfo(UserInfo info) {
        // Replaces a user row: any row with the same id is deleted first, then a new one is
        // inserted. The delete runs before the role check below. A call with roleId 0 therefore
        // removes an existing user and inserts nothing in its place.
        if (info != null) {
            if (getUserInfoById(info.getId()) != null) {
                db.delete("user", "id=?", new String[]{info.getId()});
            }
            ContentValues values = new ContentValues();
            values.put("id", info.getId());
            values.put("user_type", info.getRoleId());
            values.put("name", info.getRealName());
            values.put("login_name", info.getLoginName());
            values.put("photo_url", info.getHeadUrl());
            values.put("sex", info.getGender());
            values.put("par_id", info.getPerId());
            values.put("relation", info.getRelation());
            values.put("signature", info.getSignature());
            values.put("birthday", info.getBirthday());
            values.put("email", info.getEmail());
            values.put("class_id", info.getClassId());
            values.put("school_id", info.getSchoolId());
            values.put("online_flag", info.getOnlineFlag());
            values.put("account_flag", info.getAccountFlag());
            values.put("isUpdateLoginName", info.getIsUpdateLoginName());
            // name_py is a one-character index. The first character of getSelling's result is
            // upper-cased; if it is an A–Z letter it is stored, otherwise "#" is stored. A result
            // starting with "z" gives "Z", one starting with a digit gives "#". An empty result
            // makes substring(0, 1) throw, and the old row has already been deleted by then.
            String py = CharacterParser.getInstance().getSelling(info.getRealName());
            String sortString = py.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                info.setNamePy(sortString.toUpperCase());
            } else {
                info.setNamePy("#");
            }
            values.put("name_py", info.getNamePy());
            values.put("mobile", info.getTel());
            values.put("tea_position", info.getPosition());
            values.put("tea_course", info.getCourse());
            values.put("school_name", info.getSchName());
            // chlist is written only for a non-empty student list. Otherwise the column is left
            // out of the insert, and getUserInfoById then skips parsing it.
            if (!ListUtils.isEmpty(info.getStudents())) {
                values.put("chlist", info.genStudentsToXml(info.getStudents()));
            }
            values.put("level", info.getLevel());
            values.put("inteCount", info.getInteCount());
            // Only a non-zero role id produces a row. The insert result, -1 on failure, is only
            // logged and is not reported to the caller.
            if (info.getRoleId() != 0) {
                long result = db.insert("user", null, values);
                LogUtil.d(TAG, "添加用户[id=" + info.getId() + "，名=" + info.getRealName() + "，类型=" + info.getRoleId()
                        + "，photo_url=" + info.getHeadUrl() + "，chlist=" + info.genStudentsToXml(info.getStudents())
                        + "]，结果=" + result);
            }
        }
    }

    /**
     * 增加用户信息
     *
     * @param info
     */
    public void addUserInfo(List<UserInfo> info) {
        // All inserts share one transaction. An exception from any item skips
        // setTransactionSuccessful, so endTransaction rolls back every user in the list, and the
        // exception is only printed, not rethrown.
        if (info != null && info.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                for (int i = 0; i < info.size(); i++) {
                    addUserInfo(info.get(i));
                }
                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }
    }

    /**
     * 根据id获取头像地址
     *
     * @param id
     * @param type 1 单聊，2 群聊
     * @return
     */
    public String getHeadById(String id, int type) {
        // type 1 reads the user's photo_url and type 2 the group's photo_url. An unknown id makes
        // the lookup return null, and the chained getter throws NullPointerException, which is
        // caught. Unknown ids and any other type therefore give "". A stored NULL url comes back
        // as null.
        String md5 = "";
        switch (type) {
            case 1:
                try {
                    md5 = getUserInfoById(id).getHeadUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    md5 = getGroupInfoById(id).getPhotoUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        return md5;
    }

    /**
     * 根据id获取用户名
     *
     * @param id
     * @param type 1 单聊，2 群聊
     * @return
     */
    public String getNameById(String id, int type) {
        // Follows the same rules as getHeadById: type 1 uses the user's name and type 2 the
        // group's name. Unknown ids and other types give "".
        String name = "";
        switch (type) {
            case 1:
                try {
                    UserInfo info = getUserInfoById(id);
                    name = info.getRealName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    name = getGroupInfoById(id).getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        return name;
    }

    /**
     * 获取用户信息通过用户id
     *
     * @param userId
     *
     * @return
     */
    public UserInfo getUserInfoById(String userId) {
        // Builds the user from the user table, then overlays data from contacts: when a contacts
        // row with the same id exists, its modification time and remark are copied in. Returns
        // null when the user table has no such id, and in that case contacts is not read at all.
        UserInfo info = null;
        // String.valueOf turns a null userId into the text "null", so a null id is matched against
        // that literal text rather than against NULL.
        Cursor cursor = db.query("user", null, "id=? ", new String[]{String.valueOf(userId)}, null, null, null);

        if (cursor.moveToNext()) {
            info = new UserInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setRoleId(cursor.getInt(cursor.getColumnIndex("user_type")));
            info.setAccountFlag(cursor.getInt(cursor.getColumnIndex("account_flag")));
            info.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
            info.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
            info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            info.setRealName(cursor.getString(cursor.getColumnIndex("name")));
            info.setLoginName(cursor.getString(cursor.getColumnIndex("login_name")));
            info.setNamePy(cursor.getString(cursor.getColumnIndex("name_py")));
            info.setOnlineFlag(cursor.getInt(cursor.getColumnIndex("online_flag")));
            info.setHeadUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
            info.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
            info.setGender(cursor.getInt(cursor.getColumnIndex("sex")));
            info.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
            info.setPerId(cursor.getString(cursor.getColumnIndex("par_id")));
            info.setRelation(cursor.getString(cursor.getColumnIndex("relation")));
            info.setCourse(cursor.getString(cursor.getColumnIndex("tea_course")));
            info.setPosition(cursor.getString(cursor.getColumnIndex("tea_position")));
            info.setTel(cursor.getString(cursor.getColumnIndex("mobile")));
            info.setSchName(cursor.getString(cursor.getColumnIndex("school_name")));
            info.setIsUpdateLoginName(cursor.getString(cursor.getColumnIndex("isUpdateLoginName")));
            info.setInteCount(cursor.getString(cursor.getColumnIndex("inteCount")));
            // Null or empty chlist skips parsing. A malformed value makes genXmlToStudents throw;
            // this is caught, and the students stay unset instead of the whole lookup failing.
            String chListXmlString = cursor.getString(cursor.getColumnIndex("chlist"));
            if (chListXmlString != null && !chListXmlString.equals("")) {
                try {
                    info.setStudents(info.genXmlToStudents(chListXmlString));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            info.setLevel(cursor.getString(cursor.getColumnIndex("level")));
        }

        cursor.close();

        if (info != null) {
            // The contacts row is optional. Without it, modification and remark keep whatever
            // defaults UserInfo gives them.
            cursor = db.query("contacts", null, "id=?", new String[]{userId}, null, null, null);
            if (cursor.moveToNext()) {
                long modification = cursor.getLong(cursor.getColumnIndex("modification"));
                info.setModification(modification);

                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                info.setRemark(remark);
            }
            cursor.close();
        }

        return info;
    }

    /**
     * 更新用户信息
     *
     * @param info
     */
    public void updateUserInfo(UserInfo info) {
        // Updates by id every column except id and user_type, and only logs the row count. A count
        // of 0 means no user had that id, and no row is created in that case. Unlike addUserInfo,
        // chlist is always written from genStudentsToXml, even when the student list is empty.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("name", info.getRealName());
            values.put("login_name", info.getLoginName());
            values.put("photo_url", info.getHeadUrl());
            values.put("sex", info.getGender());
            values.put("par_id", info.getPerId());
            values.put("relation", info.getRelation());
            values.put("signature", info.getSignature());
            values.put("birthday", info.getBirthday());
            values.put("email", info.getEmail());
            values.put("class_id", info.getClassId());
            values.put("school_id", info.getSchoolId());
            values.put("online_flag", info.getOnlineFlag());
            values.put("account_flag", info.getAccountFlag());
            values.put("isUpdateLoginName", info.getIsUpdateLoginName());
            // Recomputes name_py with the same first-letter rule as addUserInfo, so a renamed user
            // is indexed under the new initial. An empty getSelling result throws here too.
            String py = CharacterParser.getInstance().getSelling(info.getRealName());
            String sortString = py.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                info.setNamePy(sortString.toUpperCase());
            } else {
                info.setNamePy("#");
            }
            values.put("name_py", info.getNamePy());
            values.put("mobile", info.getTel());
            values.put("tea_position", info.getPosition());
            values.put("tea_course", info.getCourse());
            values.put("chlist", info.genStudentsToXml(info.getStudents()));
            values.put("school_name", info.getSchName());
            values.put("level", info.getLevel());
            values.put("inteCount", info.getInteCount());
            int result = db.update("user", values, "id=?", new String[]{info.getId()});
            LogUtil.d(TAG, "修改用户[id=" + info.getId() + "]，结果=" + result);
        }
    }

    /**
     * 获取所有用户id
     *
     * @return
     */
    public List<String> getAllUserId() {
        // Returns the id of every user row in the order SQLite returns them. The list is empty,
        // never null, for an empty table.
        List<String> idInfos = new ArrayList<String>();

        String idInfo = null;
        Cursor cursor = db.query("user", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            idInfo = cursor.getString(cursor.getColumnIndex("id"));
            idInfos.add(idInfo);
        }
        cursor.close();

        return idInfos;
    }

    /**
     * 根据班级id获取班级人员信息
     *
     * @param userType
     * @param classId
     *
     * @return
     */
    public List<UserInfo> getUserInfos(int userType, String classId) {
        // Resolves the class to its member ids through the class's group row, then keeps only
        // members whose user_type equals userType. Returns null for a null classId, for a class
        // with no members, and when no member has that role, never an empty list.
        if (classId == null) {
            return null;
        }

        List<String> memberIds = getMemberIdsByClassId(classId);

        return getUserInfos(memberIds, userType);
    }

    /**
     * 获取某班级下家长所关联的学生信息
     *
     * @param classId
     *
     * @return
     */
    public List<ChInfo> getChInfosByClassId(String classId) {
        // Gathers children of the class's parents. A parent may have children in several classes,
        // so only children whose class id equals classId are kept. Returns null for a null classId
        // or a class with no members; otherwise returns a list, which may be empty.
        if (classId == null) {
            return null;
        }
        List<ChInfo> infos = null;
        List<UserInfo> info = getUserInfos(classId);
        if (info != null && info.size() > 0) {
            infos = new ArrayList<ChInfo>();

            for (int i = 0; i < info.size(); i++) {
                UserInfo userinfo = info.get(i);

                if (userinfo.getRoleId() == UserInfo.ROLE_PARENT) {
                    List<ChInfo> stuInfos = userinfo.getStudents();
                    if (stuInfos != null) {
                        for (int j = 0; j < stuInfos.size(); j++) {
                            ChInfo stuinfo = stuInfos.get(j);

                            // Each kept child is given its parent's head url. The child objects
                            // were just built from the parent's chlist, so this changes only the
                            // returned copies, not the stored XML.
                            if (stuinfo.getClsId() != null && stuinfo.getClsId().equals(classId)) {
                                stuinfo.setHeadUrl(userinfo.getHeadUrl());
                                infos.add(stuinfo);
                            }

                        }
                    }

                }
            }
        }

        return infos;
    }

    /**
     * 根据班级id获取班级下面的所有人员
     *
     * @param classId
     *
     * @return
     */
    public List<UserInfo> getUserInfos(String classId) {
        // Returns every member of the class whatever their role. Returns null for a null classId
        // and when the class's group has no members.
        if (classId == null)
            return null;
        List<String> memberIds = getMemberIdsByClassId(classId);
        return getUserInfos(memberIds);
    }

    /**
     * 根据给定的userID获取相对应的用户信息
     *
     * @param userIds
     * @param userType
     *
     * @return
     */
    public List<UserInfo> getUserInfos(List<String> userIds, int userType) {
        // Only the users of that user_type (roleId) are kept. The result is null, not an empty
        // list, when none is left. Results keep the order of userIds.
        List<UserInfo> userInfos = null;
        userIds = getUserIdByUserType(userIds, userType);
        if (userIds == null || userIds.size() < 1) {
            return userInfos;
        }
        userInfos = new ArrayList<UserInfo>();
        // Each id is looked up with its own query. Running the loop inside one transaction lets
        // these reads share it instead of each taking its own.
        db.beginTransaction(); // 手动设置开始事务
        try {
            for (int i = 0; i < userIds.size(); i++) {
                UserInfo info = getUserInfoById(userIds.get(i));
                if (info != null) {
                    userInfos.add(info);
                }
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }

        return userInfos;
    }

    /**
     * 根据给定的id集合获取用户信息
     *
     * @param userIds
     *
     * @return
     */
    public List<UserInfo> getUserInfos(List<String> userIds) {
        // Ids that have no user row are dropped, so the result can be shorter than userIds while
        // keeping their order. Null or empty input gives null, not an empty list.
        List<UserInfo> userInfos = null;
        if (userIds == null || userIds.size() < 1) {
            return userInfos;
        }
        userInfos = new ArrayList<UserInfo>();
        db.beginTransaction(); // 手动设置开始事务
        try {
            for (int i = 0; i < userIds.size(); i++) {
                UserInfo info = getUserInfoById(userIds.get(i));
                if (info != null) {
                    userInfos.add(info);
                }
            }

            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
        return userInfos;
    }

    /**
     * 根据给定的id集合和用户类型，获取拥有此类型的用户id
     *
     * @param userIds
     * @param userType
     *
     * @return
     */
    public List<String> getUserIdByUserType(List<String> userIds, int userType) {
        // Filters the ids down to those whose user row has the given user_type, keeping input
        // order. Ids missing from user are dropped. Null or empty input returns null, but input
        // with no matching role returns an empty list.
        List<String> ids = null;
        if (userIds == null || userIds.size() < 1) {
            return ids;
        }
        ids = new ArrayList<String>();
        db.beginTransaction(); // 手动设置开始事务
        try {
            for (int i = 0; i < userIds.size(); i++) {
                String info = getUserIdByUserType(userIds.get(i), userType);
                if (info != null) {
                    ids.add(info);
                }
            }

            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
        return ids;
    }

    /**
     * 判断用户是否为某种类型，是则返回其id
     *
     * @param id
     * @param userType
     * @return
     */
    private String getUserIdByUserType(String id, int userType) {
        // Returns the id only when one row matches both id and user_type, otherwise null. A null
        // id is bound as the text "null" through String.valueOf.
        String userId = null;
        Cursor cursor = db.query("user", null, "id=? and user_type=?",
                new String[]{String.valueOf(id), String.valueOf(userType)}, null, null, null);
        if (cursor.moveToNext()) {
            userId = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return userId;
    }

    /**
     * 获取某种类型的用户
     *
     * @param userType 用户类型
     *
     * @return
     */
    public List<UserInfo> getUserInfos(int userType) {
        // Reads every user of one role straight from the table. Unlike getUserInfoById it does not
        // overlay contacts remark or modification, and it leaves login_name, isUpdateLoginName and
        // inteCount at the UserInfo defaults.
        List<UserInfo> infos = new ArrayList<UserInfo>();
        Cursor cursor = db.query("user", null, "user_type=?", new String[]{String.valueOf(userType)}, null, null, null);
        while (cursor.moveToNext()) {
            UserInfo info = new UserInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setRoleId(cursor.getInt(cursor.getColumnIndex("user_type")));
            info.setAccountFlag(cursor.getInt(cursor.getColumnIndex("account_flag")));
            info.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
            info.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
            info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            info.setRealName(cursor.getString(cursor.getColumnIndex("name")));
            info.setNamePy(cursor.getString(cursor.getColumnIndex("name_py")));
            info.setOnlineFlag(cursor.getInt(cursor.getColumnIndex("online_flag")));
            info.setHeadUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
            info.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
            info.setGender(cursor.getInt(cursor.getColumnIndex("sex")));
            info.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
            info.setPerId(cursor.getString(cursor.getColumnIndex("par_id")));
            info.setRelation(cursor.getString(cursor.getColumnIndex("relation")));
            info.setCourse(cursor.getString(cursor.getColumnIndex("tea_course")));
            info.setPosition(cursor.getString(cursor.getColumnIndex("tea_position")));
            info.setTel(cursor.getString(cursor.getColumnIndex("mobile")));
            // chlist goes to genXmlToStudents without the null/empty check used in
            // getUserInfoById. Any exception from parsing is caught, and the students stay unset
            // for that user only.
            try {
                info.setStudents(info.genXmlToStudents(cursor.getString(cursor.getColumnIndex("chlist"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            info.setSchName(cursor.getString(cursor.getColumnIndex("school_name")));
            info.setLevel(cursor.getString(cursor.getColumnIndex("level")));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    /**
     * 取出群成员的id
     *
     * @param memberInfos
     *
     * @return
     */
    public List<String> MembersToIds(List<GroupMemberInfo> memberInfos) {
        // Pure conversion with no database access: maps each member to its member id in list
        // order. Returns null for null input and an empty list for an empty one.
        List<String> ss = null;
        if (memberInfos == null) {
            return null;
        } else {
            ss = new ArrayList<String>();
            for (int i = 0; i < memberInfos.size(); i++) {

                ss.add(memberInfos.get(i).getMemberId());
            }
        }
        return ss;
    }

    /**
     * 删除用户信息通过userId
     *
     * @param userId
     */
    public void removeUserInfo(String userId) {
        // Clears the user's file cache, deletes the user row, then deletes the one-to-one messages
        // (message_type 2) with that user through removeMessageInfos. contacts, group_member and
        // chat_message rows for the user are left in place.
        FileCacheUtil.getInstance(EduSunApp.context).clearCache(String.valueOf(userId), 1);
        db.delete("user", "id=?", new String[]{userId});
        removeMessageInfos(userId);
    }

    /**
     * 为用户增加孩子
     *
     * @param userId
     * @param student
     */
    public void addStudent(String userId, ChInfo student) {
        // Appends the child to the stored list and rewrites only the chlist column. A null student
        // or an unknown user does nothing. No duplicate check is made, so a child already in the
        // list is appended again.
        if (student != null) {
            UserInfo user = getUserInfoById(userId);
            if (user != null) {
                ContentValues values = new ContentValues();
                values.clear();

                List<ChInfo> list = user.getStudents();
                if (list == null) {
                    list = new ArrayList<ChInfo>();
                }
                list.add(student);
                values.put("chlist", user.genStudentsToXml(list));

                int result = db.update("user", values, "id=?", new String[]{userId});
                LogUtil.d(TAG, "用户[id=" + userId + "]添加学生后=" + user.genStudentsToXml(list) + "，结果=" + result);
            }
        }
    }

    /**
     * 根据班级id获取班级信息
     * <p>
     * 该方法只限于获取班级信息，不能获取群信息。如有需要，请使用getGroupInfoByClassId方法
     *
     * @param classId 班级id
     *
     * @return
     */
    public ClassInfo getClassInfo(String classId) {
        // Reads the sun_group row that carries this class_id and maps it to a ClassInfo. Its id is
        // the class id, not the group id, and its advisor is the group's owner_id. Returns null
        // for a null id or no match. When several groups share the class id, the first row
        // returned wins.
        ClassInfo classInfo = null;
        if (classId != null) {
            Cursor cursor = db.query("sun_group", null, "class_id=?", new String[]{String.valueOf(classId)}, null,
                    null, null);
            if (cursor.moveToNext()) {
                classInfo = new ClassInfo();
                classInfo.setId(cursor.getString(cursor.getColumnIndex("class_id")));
                classInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                classInfo.setAdvisorId(cursor.getString(cursor.getColumnIndex("owner_id")));
                classInfo.setSchoolID(cursor.getString(cursor.getColumnIndex("sch_id")));
            }
            cursor.close();
        }

        return classInfo;
    }

    /**
     * 获取所有班级信息
     *
     * @return
     */
    public List<ClassInfo> getClassInfoList() {
        List<ClassInfo> infos = new ArrayList<ClassInfo>();
        // IFNULL(LENGTH(class_id), 0) > 0 drops groups whose class_id is NULL and those whose
        // class_id is an empty string, leaving only class groups.
        Cursor cursor = db.query("sun_group", null, "IFNULL(LENGTH(class_id), 0)>0", null, null, null, null);
        while (cursor.moveToNext()) {
            ClassInfo info = new ClassInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("class_id")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setAdvisorId(cursor.getString(cursor.getColumnIndex("owner_id")));
            info.setSchoolID(cursor.getString(cursor.getColumnIndex("sch_id")));
            infos.add(info);
        }

        cursor.close();
        return infos;
    }

    /**
     * 获取对应班级的成员id（组成员id）
     *
     * @param classId
     *
     * @return
     */
    public List<String> getMemberIdsByClassId(String classId) {
        // Two hops: getGroupInfoByClassId maps the class id to its group row, then group_member
        // maps the group id to member ids. Always returns a list, empty when the class has no
        // group or the group has no members.
        List<String> ids = new ArrayList<String>();
        GroupInfo classRoom = getGroupInfoByClassId(classId);
        if (classRoom != null) {
            Cursor cursor = db.query("group_member", null, "group_id=?", new String[]{classRoom.getId()}, null, null,
                    null);
            while (cursor.moveToNext()) {
                String memberId = cursor.getString(cursor.getColumnIndex("member_id"));
                ids.add(memberId);
            }

            cursor.close();
        }
        return ids;
    }

    /**
     * 增加增量消息记录
     *
     * @param chatInfo_G
     */
    public void addIncreMessage(IncreMessageInfo chatInfo_G) {
        // Keeps one row per (mid, mtype) pair by deleting any existing row before inserting. The
        // stored mtime is simply the last one written; old and new times are not compared.
        if (chatInfo_G != null) {
            IncreMessageInfo info = getMessage(chatInfo_G.getMid(), chatInfo_G.getmType());
            if (info != null) {
                removeIncreMessage(chatInfo_G.getMid(), chatInfo_G.getmType());
            }
            ContentValues values = new ContentValues();
            values.clear();
            values.put("mid", chatInfo_G.getMid());
            values.put("mtime", chatInfo_G.getmTime());
            values.put("mtype", chatInfo_G.getmType());
            db.insert("incre_message", null, values);
        }
    }

    /**
     * 删除增量消息记录
     *
     * @param mid
     * @param type
     */
    public void removeIncreMessage(String mid, String type) {
        // A null mid or type does nothing instead of issuing a delete against NULL values.
        if (mid != null && type != null) {
            db.delete("incre_message", "mid=? and mtype=?", new String[]{mid, type});
        }
    }

    /**
     * 根据mid获取当前最大更新时间
     *
     * @param mid
     * @param type
     *
     * @return
     */
    public String getMessageTime(String mid, String type) {
        // Returns the stored mtime text for the pair. Returns null when either argument is null or
        // no row exists, so a caller can treat null as "never synced".
        String time = null;
        if (mid != null && type != null) {
            Cursor cursor = db.query("incre_message", null, "mid=? and mtype=?", new String[]{mid, type}, null, null,
                    null);
            if (cursor.moveToNext()) {
                time = cursor.getString(cursor.getColumnIndex("mtime"));
            }
            cursor.close();
        }
        return time;
    }

    /**
     * 获取增量消息记录通过给定的mid和type
     *
     * @param mid
     * @param type
     *
     * @return
     */
    public IncreMessageInfo getMessage(String mid, String type) {
        // Same lookup as getMessageTime but returns the whole record. Null for null arguments or
        // no row; addIncreMessage relies on this to decide whether to delete first.
        IncreMessageInfo chatInfo_G = null;
        if (mid != null && type != null) {
            Cursor cursor = db.query("incre_message", null, "mid=? and mtype=?", new String[]{mid, type}, null, null,
                    null);
            if (cursor.moveToNext()) {
                chatInfo_G = new IncreMessageInfo();
                chatInfo_G.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                chatInfo_G.setmType(cursor.getString(cursor.getColumnIndex("mtype")));
                chatInfo_G.setmTime(cursor.getString(cursor.getColumnIndex("mtime")));
            }

            cursor.close();
        }
        return chatInfo_G;
    }

    /**
     * 增加一个群成员
     *
     * @param groupMemberInfo
     */
    public void addGroupMemberInfo(GroupMemberInfo groupMemberInfo) {
        // Delete-then-insert on (group_id, member_id) keeps one row per member of a group and
        // refreshes nickname and affiliation. Both results are only logged.
        if (groupMemberInfo != null) {
            int result = db.delete("group_member", "group_id=? and member_id=?",
                    new String[]{groupMemberInfo.getGroupId(), groupMemberInfo.getMemberId()});
            LogUtil.d(TAG, "群[id=" + groupMemberInfo.getGroupId() + "]删除成员[id=" + groupMemberInfo.getMemberId()
                    + "]，结果=" + result);
            ContentValues values = new ContentValues();
            values.clear();
            values.put("group_id", groupMemberInfo.getGroupId());
            values.put("member_id", groupMemberInfo.getMemberId());
            values.put("nickname", groupMemberInfo.getNickName());
            values.put("affiliation", groupMemberInfo.getAffiliation());

            long result2 = db.insert("group_member", null, values);
            LogUtil.d(TAG, "添加群成员[member_id=" + groupMemberInfo.getMemberId() + "，nickname="
                    + groupMemberInfo.getNickName() + "，affiliation=" + groupMemberInfo.getAffiliation() + "，group_id="
                    + groupMemberInfo.getGroupId() + "]，结果=" + result2);
        }
    }

    /**
     * 增加群成员
     *
     * @param members
     */
    public void addGroupMemberInfo(List<GroupMemberInfo> members) {
        // A null db, left by close() or by a method that closes the connection, makes the whole
        // batch do nothing instead of throwing. Inside, an escaping exception rolls back every
        // member of the list.
        if (members != null && members.size() >= 1) {
            if (db != null) {
                db.beginTransaction(); // 手动设置开始事务
                try {
                    for (int i = 0; i < members.size(); i++) {
                        addGroupMemberInfo(members.get(i));
                    }
                    db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction(); // 处理完成
                    }
                }
            }
        }
    }

    /**
     * 获取一个群聊的人员
     * <p>
     * 可以获得某个人的具体昵称
     *
     * @param groupId
     * @param memberId
     *
     * @return
     */
    public GroupMemberInfo getGroupMemberById(String groupId, String memberId) {
        // Returns null when the person is not a member of the group. affiliation is not read here,
        // unlike getMemberIdsByGroupId.
        GroupMemberInfo groupMemberInfo = null;
        Cursor cursor = db.query("group_member", null, "group_id=? and member_id=?", new String[]{groupId, memberId},
                null, null, null);
        if (cursor.moveToNext()) {
            groupMemberInfo = new GroupMemberInfo();
            groupMemberInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            groupMemberInfo.setMemberId(cursor.getString(cursor.getColumnIndex("member_id")));
            groupMemberInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
        }
        cursor.close();
        return groupMemberInfo;
    }

    /**
     * 根据组id获取组下所有的（成员id，成员昵称）
     *
     * @param groupId
     *
     * @return
     */
    public List<GroupMemberInfo> getMemberIdsByGroupId(String groupId) {
        // Rows are sorted by affiliation and then member_id, so members with the same affiliation
        // value sit together in the list.
        List<GroupMemberInfo> list = new ArrayList<GroupMemberInfo>();
        Cursor cursor = db.query("group_member", null, "group_id=?", new String[]{groupId}, null, null,
                "affiliation, member_id");
        while (cursor.moveToNext()) {
            GroupMemberInfo info = new GroupMemberInfo();
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setMemberId(cursor.getString(cursor.getColumnIndex("member_id")));
            info.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
            info.setAffiliation(cursor.getInt(cursor.getColumnIndex("affiliation")));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据member的id 获取群id
     *
     * @param groupMemberId
     *
     * @return
     */
    public List<String> getGroupIdsByMemberId(String groupMemberId) {
        // Lists every group the member belongs to, in the order SQLite returns them. The list is
        // empty, never null, when there are none.
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.query("group_member", null, "member_id=?", new String[]{groupMemberId}, null, null, null);
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
            list.add(groupId);
        }

        cursor.close();
        return list;
    }

    /**
     * 从群删除成员
     *
     * @param groupId
     * @param memberId
     */
    public void removeGMember(String groupId, String memberId) {
        // Removes one member from one group. The other members and the group row are not touched,
        // and the count is only logged.
        int result = db.delete("group_member", "group_id=? and member_id=? ", new String[]{groupId, memberId});
        LogUtil.d(TAG, "从群[id=" + groupId + "]删除成员[id=" + memberId + "]，结果=" + result);
    }

    /**
     * 删除群全部成员
     *
     * @param groupId
     */
    public void removeGMember(String groupId) {
        // Removes every member row of the group while keeping the group row itself, unlike
        // removeGroupInfo.
        int result = db.delete("group_member", "group_id=?", new String[]{groupId});
        LogUtil.d(TAG, "从群[id=" + groupId + "]删除全部成员，结果=" + result);
    }

    /**
     * 向数据库插入更新群组信息
     *
     * @param groupInfo
     */
    public void addGroupInfo(GroupInfo groupInfo) {
        // Inserts a fresh row after deleting any group with the same id, so every column is
        // replaced by groupInfo's values, receive included. A null owner id is stored as the text
        // "0".
        if (groupInfo != null) {
            GroupInfo info = getGroupInfoById(groupInfo.getId());
            if (info != null) {
                db.delete("sun_group", "id=?", new String[]{groupInfo.getId()});
            }
            ContentValues values = new ContentValues();
            values.clear();
            values.put("id", groupInfo.getId());
            values.put("name", groupInfo.getName());
            values.put("photo_url", groupInfo.getPhotoUrl());
            values.put("bg", groupInfo.getBg());
            values.put("receive", groupInfo.getReceive());
            if (groupInfo.getOwnerId() == null) {
                values.put("owner_id", "0");
            } else {
                values.put("owner_id", groupInfo.getOwnerId());
            }
            values.put("modification", groupInfo.getModification());
            values.put("class_id", groupInfo.getClassId());
            values.put("sch_id", groupInfo.getSchId());
            long result = db.insert("sun_group", null, values);
            LogUtil.d(TAG, "添加群[id=" + groupInfo.getId() + "，name=" + groupInfo.getName() + "，classId="
                    + groupInfo.getClassId() + "，modification=" + groupInfo.getModification() + "]，结果=" + result);
        }
    }

    /**
     * 设置群信息接受方式
     *
     * @param group_id
     * @param type
     */
    public void updateGroupInfo(String group_id, int type) {
        // Changes only the receive column of one group; the other group columns stay as they are.
        ContentValues values = new ContentValues();
        values.put("receive", type);
        db.update("sun_group", values, "id=?", new String[]{group_id});
    }

    /**
     * 向数据库插入或更新群组信息
     *
     * @param groupInfos
     */
    public void addGroupInfo(List<GroupInfo> groupInfos) {
        // Groups already stored go through updateGroupInfoBesidesReceive, which keeps their local
        // receive, class_id and sch_id values. Only unknown groups go through the full
        // delete-and-insert. An exception from any item rolls back the whole list.
        if (groupInfos != null && groupInfos.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                for (int i = 0; i < groupInfos.size(); i++) {
                    GroupInfo info = getGroupInfoById(groupInfos.get(i).getId());
                    if (info != null) {
                        updateGroupInfoBesidesReceive(groupInfos.get(i));
                    } else {
                        addGroupInfo(groupInfos.get(i));
                    }

                }

                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }
    }

    /**
     * 修改群信息(排除修改群接收群消息方式)
     *
     * @param group
     *
     */
    public void updateGroupInfoBesidesReceive(GroupInfo group) {
        // Writes name, photo_url, bg, modification and owner_id by group id. receive, class_id and
        // sch_id keep their stored values. Unlike addGroupInfo, a null owner id is written as NULL
        // here, not "0".
        if (group != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("name", group.getName());
            values.put("photo_url", group.getPhotoUrl());
            values.put("bg", group.getBg());
            values.put("modification", group.getModification());
            values.put("owner_id", group.getOwnerId());
            int result = db.update("sun_group", values, "id=?", new String[]{group.getId()});
            LogUtil.d(TAG, "群[id=" + group.getId() + "]更新[name=" + group.getName() + "，photo_url="
                    + group.getPhotoUrl() + "，bg=" + group.getBg() + "，modification=" + group.getModification()
                    + "，owner_id=" + group.getOwnerId() + "]，结果=" + result);
        }
    }

    /**
     * 根据groupId获取群信息
     *
     * @param groupId
     *
     * @return
     */
    public GroupInfo getGroupInfoById(String groupId) {
        // The id is bound through String.valueOf, so a null groupId is matched as the text "null".
        // Returns null when no row has that id.
        GroupInfo info = null;
        String sql = "select * from sun_group where id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});

        if (cursor.moveToNext()) {

            info = new GroupInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            info.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
            info.setBg(cursor.getString(cursor.getColumnIndex("bg")));
            info.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
            info.setModification(cursor.getLong(cursor.getColumnIndex("modification")));
            info.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
            info.setSchId(cursor.getString(cursor.getColumnIndex("sch_id")));
        }
        cursor.close();
        return info;
    }

    /**
     * 根据班级id获取群信息
     *
     * @param classId 班级id
     *
     * @return
     */
    public GroupInfo getGroupInfoByClassId(String classId) {
        // Returns the first sun_group row whose class_id equals classId, or null.
        // getMemberIdsByClassId and getUserInfos depend on this to turn a class into its member
        // list.
        GroupInfo groupInfo = null;
        Cursor cursor = db.query("sun_group", null, "class_id=?", new String[]{classId}, null, null, null);

        if (cursor.moveToNext()) {
            groupInfo = new GroupInfo();
            groupInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
            groupInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            groupInfo.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            groupInfo.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
            groupInfo.setBg(cursor.getString(cursor.getColumnIndex("bg")));
            groupInfo.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
            groupInfo.setModification(cursor.getLong(cursor.getColumnIndex("modification")));
            groupInfo.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
            groupInfo.setSchId(cursor.getString(cursor.getColumnIndex("sch_id")));
        }
        cursor.close();

        return groupInfo;
    }

    /**
     * 获取所有GroupInfo，班级群在前
     *
     * @return
     */
    public List<GroupInfo> getGroupList() {
        // Two queries put class groups first. The first reads rows with a non-NULL class_id, the
        // second rows with NULL class_id, each sorted by name. A group whose class_id is an empty
        // string counts as a class group here, although getClassInfoList leaves it out.
        List<GroupInfo> list = new ArrayList<GroupInfo>();
        Cursor cursor = db.query("sun_group", null, "class_id IS NOT NULL", null, null, null, "name");
        while (cursor.moveToNext()) {
            GroupInfo info = new GroupInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            info.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
            info.setBg(cursor.getString(cursor.getColumnIndex("bg")));
            info.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
            info.setModification(cursor.getLong(cursor.getColumnIndex("modification")));
            info.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
            info.setSchId(cursor.getString(cursor.getColumnIndex("sch_id")));
            list.add(info);
        }
        cursor.close();
        // class_id is not copied for this second set, since it is NULL for every row the query
        // selects.
        cursor = db.query("sun_group", null, "class_id IS NULL", null, null, null, "name");
        while (cursor.moveToNext()) {
            GroupInfo info = new GroupInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            info.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
            info.setBg(cursor.getString(cursor.getColumnIndex("bg")));
            info.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
            info.setModification(cursor.getLong(cursor.getColumnIndex("modification")));
            info.setSchId(cursor.getString(cursor.getColumnIndex("sch_id")));
            list.add(info);
        }
        cursor.close();

        return list;
    }

    /**
     * 修改groupInfo名字
     *
     * @param info
     */
    public void updateGroupName(GroupInfo info) {
        // Renames one group by id. The count of updated rows is only logged; 0 means the id was
        // unknown.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("name", info.getName());
            int result = db.update("sun_group", values, "id=?", new String[]{info.getId()});
            LogUtil.d(TAG, "修改群名字[id=" + info.getId() + "，name=" + info.getName() + "]，结果=" + result);
        }
    }

    /**
     * 修改群主
     *
     * @param info
     */
    public void updateGroupInfoOwner(GroupInfo info) {
        // Writes the new owner id by group id. A null owner is stored as NULL, unlike the "0"
        // addGroupInfo uses.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("owner_id", info.getOwnerId());
            db.update("sun_group", values, "id=?", new String[]{info.getId()});
        }
    }

    /**
     * 获取群的总数
     *
     * @return
     */
    public int getGroupCount() {
        // Counts every sun_group row, class and non-class groups alike, by stepping the cursor to
        // its end.
        int flag = 0;
        Cursor cursor = db.query("sun_group", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            flag++;
        }
        cursor.close();

        return flag;
    }

    /**
     * 通过id，删除群组
     *
     * @param id id
     */
    public void removeGroupInfo(String id) {
        // Null or empty id does nothing. The group row goes first, then its group messages
        // (message_type 1), then the chat_message rows whose from_id is the group id, and last
        // every group_member row for it.
        if (id != null && !"".equals(id)) {
            // 删群
            int result = db.delete("sun_group", "id=?", new String[]{id});
            LogUtil.d(TAG, "删除群[id=" + id + "]，结果=" + result);

            // 删除相关的群消息
            removeMessageInfosInGroup(id);
            // 删除相关的群聊天的相关信息
            removeChatMessageById(id);
            // 删除相关成员关系
            result = db.delete("group_member", "group_id=? ", new String[]{id});
            LogUtil.d(TAG, "删除群成员[group_id=" + id + "]，结果=" + result);
        }
    }

    /**
     * 通过id，删除群组
     *
     * @param id id
     */
    public void removeOnlyGroupInfo(String id) {
        // Differs from removeGroupInfo by keeping the group's chat_message and group_member rows.
        // Only the group row and its group messages are deleted.
        if (id != null && !"".equals(id)) {
            db.delete("sun_group", "id=?", new String[]{id});
            // 删除相关的群消息
            removeMessageInfosInGroup(id);
        }
    }

    /**
     * 增加聊天信息chatMessage
     *
     * @param chatMessage
     *
     * @return
     */
    public String addChatMessage(ChatMessage chatMessage) {
        // Returns the message's fromId after the insert. Returns null for a null message or when
        // an exception is thrown. The -1 that insert returns on failure is not checked.
        String result = null;
        if (chatMessage != null) {
            try {

                ContentValues values = new ContentValues();
                values.clear();

                values.put("to_id", chatMessage.getToId());
                values.put("from_id", chatMessage.getFromId());
                values.put("name", chatMessage.getName());
                values.put("head", chatMessage.getHead());
                values.put("msg_type", chatMessage.getMsgType());
                values.put("media_type", chatMessage.getMediaType());
                values.put("content", chatMessage.getContent());
                values.put("time", chatMessage.getTime());

                db.insert("chat_message", null, values);

                result = chatMessage.getFromId();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 增加聊天信息
     *
     * @param messageInfo
     *
     * @return
     */
    public int addMessageInfo(MessageInfo messageInfo) {
        // Returns the new row's id, or -1 for a null message or when building or inserting throws.
        // Exceptions stay inside, so the batch version never sees them.
        int mag_id = -1;
        if (messageInfo != null) {
            try {

                ContentValues values = new ContentValues();
                values.clear();

                values.put("user_id", messageInfo.getUserId());
                values.put("msg_id", messageInfo.getMsgId());
                values.put("group_id", messageInfo.getGroupId());
                values.put("direction", messageInfo.getDirectiom());
                values.put("timetag", messageInfo.getTimeTag());
                values.put("user_type", messageInfo.getUserType());
                values.put("message_type", messageInfo.getMessageType());
                values.put("content", messageInfo.getContent());
                values.put("media_type", messageInfo.getMediaType());
                values.put("send_success", messageInfo.getSendSuccess());
                values.put("time_span", messageInfo.getTimeSpan());
                values.put("unread_flag", messageInfo.getUnreadFlag());

                db.insert("sun_message", null, values);

            } catch (Exception e) {
                e.printStackTrace();
                return mag_id;
            }
            // The id is read back as the largest id in sun_message just after the insert, rather
            // than taken from insert's return value.
            mag_id = getLastId();
        }

        return mag_id;
    }

    /**
     * 获取最新的消息编号
     *
     * @return
     */
    public int getLastId() {
        // Reads the newest row by descending id ("limit 0,1" means offset 0, one row). Returns 0
        // when the table is empty.
        int result = 0;
        String sql = "select id from sun_message order by id desc  limit 0,1";

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return result;
    }

    /**
     * 增加聊天消息信息
     *
     * @param messageInfos
     */
    public void addMessageInfo(List<MessageInfo> messageInfos) {
        // The single-item method catches its own exceptions, so one bad message does not roll back
        // the others here. The transaction mainly groups the inserts into one commit.
        if (messageInfos != null && messageInfos.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                for (int i = 0; i < messageInfos.size(); i++) {
                    addMessageInfo(messageInfos.get(i));
                }
                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }
    }

    /**
     * 获取相应某人的最新聊天记录通过id
     *
     * @param from_id
     *
     * @return
     */
    public ChatMessage getChatMessageById(String from_id) {
        // Returns the latest chat_message row for this sender, ordered by time. When no row
        // matches, an empty ChatMessage is returned, not null. Null comes back only when the query
        // throws.
        ChatMessage info = new ChatMessage();

        Cursor cursor = null;
        try {
            String sql = "select * from chat_message where from_id=? order by time desc limit 0,1";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(from_id)});
            while (cursor.moveToNext()) {
                info.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                info.setFromId(cursor.getString(cursor.getColumnIndex("from_id")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setHead(cursor.getString(cursor.getColumnIndex("head")));
                info.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                info.setTime(cursor.getString(cursor.getColumnIndex("time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        cursor.close();
        return info;
    }

    /**
     * 获取最近的20条聊天记录
     *
     * @return
     */
    public List<ChatMessage> getLastChatMessages() {
        // Returns the 20 newest rows by id, newest first. An exception during the read is printed,
        // and the rows collected so far are returned.
        List<ChatMessage> mChatMessages = new ArrayList<ChatMessage>();
        Cursor cursor = null;
        try {
            String sql = "select * from chat_message order by id desc  limit 0,20";

            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ChatMessage info = new ChatMessage();
                info.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                info.setFromId(cursor.getString(cursor.getColumnIndex("from_id")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setHead(cursor.getString(cursor.getColumnIndex("head")));
                info.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                info.setTime(cursor.getString(cursor.getColumnIndex("time")));
                mChatMessages.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return mChatMessages;
    }

    /**
     * 根据userId或者groupId获取消息信息 聊天窗口使用
     *
     * @param userId
     * @param groupId
     *
     * @return
     */
    public List<MessageInfo> getUserMessageInfo(String userId, String groupId) {
        // A null groupId is matched as "-1", the same replacement getMessageInfo uses. The user id
        // in the result is the argument, not a value read from the row.
        List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();

        String sql = "select distinct * from sun_message where user_id=? and group_id=?  order by timetag";

        Cursor cursor = db.rawQuery(sql,
                new String[]{String.valueOf(userId), (groupId == null ? "-1" : groupId)});

        if (cursor.moveToFirst()) {

            MessageInfo info = new MessageInfo();
            info.setUserId(userId);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            info.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            if (!messageInfos.contains(info)) {
                messageInfos.add(info);
            }
        }

        cursor.close();

        return messageInfos;
    }

    /**
     * 根据groupId获取消息信息 聊天窗口使用
     *
     * @param groupId
     *
     * @return
     */
    public List<MessageInfo> getGroupMessageInfo(String groupId) {
        // Returns a list with at most one message, the group's row with the greatest timetag, or
        // an empty list.
        List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();

        String sql = "select distinct * from sun_message where group_id=?  order by timetag desc limit 0,1";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});

        if (cursor.moveToFirst()) {

            MessageInfo info = new MessageInfo();
            info.setGroupId(groupId);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            info.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            messageInfos.add(info);

        }

        cursor.close();

        return messageInfos;
    }

    /**
     * 根据userId和groupId获取最新消息信息,按时间降序排列
     *
     * @param userId
     * @param groupId
     *
     * @return
     */
    public MessageInfo getMessageInfo(String userId, String groupId) {

        // Returns the latest message for this user in this group by timetag, matching a null
        // groupId as "-1". Returns null when nothing matches.
        MessageInfo info = null;
        String sql = "select * from sun_message where user_id=? and group_id=?  order by timetag desc limit 0,1";

        Cursor cursor = db.rawQuery(sql,
                new String[]{String.valueOf(userId), (groupId == null ? "-1" : groupId)});

        if (cursor.moveToFirst()) {

            info = new MessageInfo();
            info.setUserId(userId);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            info.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
        }

        cursor.close();

        return info;
    }

    /**
     * 根据userId和消息类型获取最新消息信息,按时间降序排列
     */
    public MessageInfo getMessageInfoByUserId(String userId, int msg_type) {

        // Returns the latest message of the given message_type for this user, by timetag, or null.
        // The type is bound as its decimal text.
        MessageInfo info = null;
        String sql = "select * from sun_message where user_id=? and message_type= ? order by timetag desc limit 0,1";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(msg_type)});

        if (cursor.moveToFirst()) {

            info = new MessageInfo();
            info.setUserId(userId);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            info.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
        }

        cursor.close();

        return info;
    }

    /**
     * 根据groupId获取最新消息信息,按时间降序排列
     *
     * @param groupId
     *
     * @return
     */
    public MessageInfo getMessageInfoByGroupId(String groupId) {

        // Unlike getMessageInfo, user_id is read from the row, so the caller learns who sent the
        // group's latest message.
        MessageInfo info = null;
        String sql = "select * from sun_message where group_id=? order by timetag desc limit 0,1";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});

        if (cursor.moveToFirst()) {

            info = new MessageInfo();
            info.setGroupId(groupId);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
            info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            info.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
        }

        cursor.close();

        return info;
    }

    /**
     * 根据from_id修改数据
     *
     * @param chatMessage
     * @param from_id
     */
    public void updateChatMessage(ChatMessage chatMessage, String from_id) {
        // Overwrites every chat_message row with this from_id using all fields of chatMessage,
        // from_id included. An object carrying a different fromId therefore moves those rows to
        // the new key.
        if (chatMessage != null) {
            try {

                ContentValues values = new ContentValues();

                values.put("to_id", chatMessage.getToId());
                values.put("from_id", chatMessage.getFromId());
                values.put("name", chatMessage.getName());
                values.put("head", chatMessage.getHead());
                values.put("msg_type", chatMessage.getMsgType());
                values.put("media_type", chatMessage.getMediaType());
                values.put("content", chatMessage.getContent());
                values.put("time", chatMessage.getTime());

                db.update("chat_message", values, "from_id = ?", new String[]{from_id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据fromId，只修改name
     *
     * @param from_id
     * @param name
     */
    public void updateChatMessage(String from_id, String name) {
        // Renames the sender on every chat_message row with this from_id; no other column changes.
        // Exceptions are printed and swallowed.
        try {

            ContentValues values = new ContentValues();
            values.put("name", name);
            db.update("chat_message", values, "from_id = ?", new String[]{from_id});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据from_id修改内容
     *
     * @param from_id     聊天的id
     * @param messageInfo 消息
     */
    public void updateChatMessageContentByFromId(String from_id, MessageInfo messageInfo) {
        // to_id takes the message's user id. A null messageInfo throws NullPointerException, which
        // is caught and printed, so nothing is written.
        try {

            ContentValues values = new ContentValues();

            values.put("to_id", messageInfo.getUserId());
            values.put("content", messageInfo.getContent());
            values.put("media_type", messageInfo.getMediaType());
            db.update("chat_message", values, "from_id = ?", new String[]{from_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改消息的时间戳和发送状态，发送状态为0时同时修改内容
     *
     * @param messageInfo
     * @param timetag
     */
    public void updateMessageInfo(MessageInfo messageInfo, String timetag) {
        // Matches by msg_id. timetag and send_success are always written. content is written only
        // when the send state is 0, so for other states the stored content is kept.
        if (messageInfo != null) {

            try {

                ContentValues values = new ContentValues();

                values.put("timetag", timetag);
                values.put("send_success", messageInfo.getSendSuccess());
                switch (messageInfo.getSendSuccess()) {
                    case 0:
                        values.put("content", messageInfo.getContent());
                        break;

                    default:
                        break;
                }

                db.update("sun_message", values, "msg_id=?", new String[]{messageInfo.getMsgId()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改图片路径
     *
     * @param id
     * @param cnt
     */
    public void updatePicPath(int id, String cnt) {

        // Matches by the row id, not msg_id, and forces send_success to 0 together with the new
        // content.
        ContentValues values = new ContentValues();
        values.put("content", cnt);
        values.put("send_success", 0);

        try {
            db.update("sun_message", values, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改内容和发送状态
     *
     * @param messageInfo
     */
    public void updateCnt(MessageInfo messageInfo) {
        // Binds getMsgId() against the id column, so the value in msgId must be the row id for a
        // row to match. Writes content and send_success together.
        if (messageInfo != null) {
            ContentValues values = new ContentValues();
            values.put("content", messageInfo.getContent());
            values.put("send_success", messageInfo.getSendSuccess());
            try {
                db.update("sun_message", values, "id=?", new String[]{String.valueOf(messageInfo.getMsgId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新发送进度
     *
     * @param messageInfo
     */
    public void updateProg(MessageInfo messageInfo) {
        // Matches by msg_id and writes time_span, send_success and content in one update.
        if (messageInfo != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("time_span", messageInfo.getTimeSpan());
                values.put("send_success", messageInfo.getSendSuccess());
                values.put("content", messageInfo.getContent());
                db.update("sun_message", values, "msg_id=?", new String[]{String.valueOf(messageInfo.getMsgId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据编号来修改消息的时间戳
     *
     * @param id
     * @param timetag 时间戳
     */
    public void updateMessageInfo(String id, String timetag) {

        // Matches by row id and changes only timetag. Exceptions are printed and swallowed.
        ContentValues values = new ContentValues();

        values.put("timetag", timetag);

        try {
            db.update("sun_message", values, "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过用户id或群id和起始位置获取聊天信息
     *
     * @param id
     * @param messageType 聊天的类型 1 群聊，2 单聊
     * @param count       起始位置
     *
     * @return
     */
    public List<MessageInfo> getMessageInfos(String id, int messageType, int count) {
        // count is a row offset, not a page number. Rows are taken newest first by id, and up to
        // MESSAGE_QUERY_COUNT rows after the first count are returned. A negative count is clamped
        // to 0.
        List<MessageInfo> infos = new ArrayList<MessageInfo>();
        String con = "";
        String[] conArgs = null;
        if (count < 0) {
            count = 0;
        }

        // Only 1 (filter on group_id) and 2 (filter on user_id) are handled, and message_type must
        // equal the same value. Any other value leaves con empty and conArgs null, the SQL reads
        // "where  order by", and rawQuery throws.
        switch (messageType) {
            case 1:

                con = "group_id=? and message_type= ?";
                conArgs = new String[]{String.valueOf(id), String.valueOf(messageType)};

                break;
            case 2:
                con = "user_id=? and message_type= ?";
                conArgs = new String[]{String.valueOf(id), String.valueOf(messageType)};
                break;
            default:
                break;
        }

        // If MESSAGE_QUERY_COUNT is 20 and count is 40, the clause reads "limit 40,20": the 40
        // newest rows are skipped and the next 20 are returned.
        String sql = "select * from sun_message where " + con + " order by id desc limit " + count + ","
                + ConstData.MESSAGE_QUERY_COUNT;
        Cursor cursor = db.rawQuery(sql, conArgs);

        while (cursor.moveToNext()) {
            MessageInfo info = new MessageInfo();
            // For one-to-one rows groupId is set to "" instead of being read; for group rows the
            // sender's user_id is read from the row.
            switch (messageType) {
                case 1:

                    info.setGroupId(id);
                    info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    break;
                case 2:
                    info.setUserId(id);
                    info.setGroupId("");
                    break;

                default:
                    break;
            }
            info.setMessageType(messageType);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));

            infos.add(info);

        }
        cursor.close();
        return infos;
    }

    /**
     * 通过群id和当前页数获取本群的聊天信息
     *
     * @param groupId
     * @param currentPage
     *
     * @return
     */
    public List<MessageInfo> getMessageInfosInGroup(String groupId, int currentPage) {
        List<MessageInfo> infos = new ArrayList<MessageInfo>();
        // Pages start at 1. Page 1 gives offset 0; page 3 gives offset 2 × MESSAGE_QUERY_COUNT.
        // Page 0 or below would give a negative offset, so it is clamped to 0 and returns the
        // first page.
        int countNum = (currentPage - 1) * ConstData.MESSAGE_QUERY_COUNT;
        if (countNum < 0) {
            countNum = 0;
        }
        String sql = "select * from sun_message where group_id=? and message_type=1 order by id desc limit "
                + countNum + "," + ConstData.MESSAGE_QUERY_COUNT;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});

        while (cursor.moveToNext()) {
            MessageInfo info = new MessageInfo();
            info.setGroupId(groupId);
            info.setMessageType(1);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));

            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            infos.add(info);

        }

        cursor.close();
        return infos;
    }

    /**
     * 通过用户id和当前页数获取单聊信息
     *
     * @param userId
     * @param currentPage
     *
     * @return
     */
    public List<MessageInfo> getMessageInfosInUser(String userId, int currentPage) {
        // Same paging as getMessageInfosInGroup, but over one-to-one rows (message_type 2)
        // selected by user_id, newest first by id.
        List<MessageInfo> infos = new ArrayList<MessageInfo>();
        int countNum = (currentPage - 1) * ConstData.MESSAGE_QUERY_COUNT;
        if (countNum < 0) {
            countNum = 0;
        }

        String sql = "select * from sun_message where user_id=? and message_type=2 order by id desc limit "
                + countNum + "," + ConstData.MESSAGE_QUERY_COUNT;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            MessageInfo info = new MessageInfo();

            info.setUserId(userId);

            info.setMessageType(2);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            // This overwrites the userId set above with the row's user_id, which equals the
            // argument because of the WHERE clause.
            info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            infos.add(info);

        }

        cursor.close();
        return infos;
    }

    /**
     * 通过用户id和keyword来查询文本聊天内容(分页)
     *
     * @param userId
     * @param currentPage
     * @param keyword
     *
     * @return
     */
    public List<MessageInfo> getMessageInfos(String userId, int currentPage, String keyword) {
        // Only text messages (media_type 0) whose content contains keyword. The pattern is bound
        // as a parameter, so quotes in keyword are matched literally, but % and _ still act as
        // LIKE wildcards. A null keyword becomes the pattern "%null%".
        List<MessageInfo> infos = new ArrayList<MessageInfo>();
        int countNum = (currentPage - 1) * ConstData.MESSAGE_QUERY_COUNT;
        if (countNum < 0) {
            countNum = 0;
        }
        String key = " and media_type=0 and content like ? ";
        String sql = "select * from sun_message where user_id=? and message_type=2 " + key
                + "order by id desc limit " + countNum + "," + ConstData.MESSAGE_QUERY_COUNT;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), "%" + keyword + "%"});
        while (cursor.moveToNext()) {
            MessageInfo info = new MessageInfo();

            info.setUserId(userId);

            info.setMessageType(2);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            infos.add(info);

        }
        cursor.close();

        return infos;
    }

    /**
     * 获取某个群聊包含关键字的文本消息(分页)
     *
     * @param groupId
     * @param currentPage
     * @param keyword
     *
     * @return
     */
    public List<MessageInfo> getMessageInfosInGroup(String groupId, int currentPage, String keyword) {
        // Same keyword filter as the one-to-one search, but ordered by timetag instead of id. Use
        // getPageCount(groupId, 1, keyword) for the page total.
        List<MessageInfo> infos = new ArrayList<MessageInfo>();
        int countNum = (currentPage - 1) * ConstData.MESSAGE_QUERY_COUNT;
        if (countNum < 0) {
            countNum = 0;
        }
        String key = "and media_type=0 and content like ? ";
        String sql = "select * from sun_message where group_id=? and message_type=" + 1 + " " + key
                + " order by timetag desc limit " + countNum + "," + ConstData.MESSAGE_QUERY_COUNT;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId), "%" + keyword + "%"});
        while (cursor.moveToNext()) {
            MessageInfo info = new MessageInfo();

            info.setGroupId(groupId);

            info.setMessageType(1);
            info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));

            info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setDirectiom(cursor.getInt(cursor.getColumnIndex("direction")));
            info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
            info.setTimeSpan(cursor.getInt(cursor.getColumnIndex("time_span")));
            info.setTimeTag(cursor.getString(cursor.getColumnIndex("timetag")));
            info.setUnreadFlag(cursor.getInt(cursor.getColumnIndex("unread_flag")));
            info.setSendSuccess(cursor.getInt(cursor.getColumnIndex("send_success")));
            info.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            infos.add(info);

        }
        cursor.close();

        return infos;
    }

    /**
     * 删除全部聊天信息
     */
    public void deleteAllMessages() {
        // Clears all of sun_message, one-to-one and group alike. chat_message rows are not
        // touched.
        db.delete("sun_message", null, null);
    }

    /**
     * 根据用户id或者群id获取聊天记录的总页数
     *
     * @param id
     * @param type 1 群聊，其他为单聊
     *
     * @return
     */
    public int getPageCount(String id, int type) {
        // type 1 counts group messages by group_id; any other type counts by user_id, but
        // message_type must still equal type. The row count is rounded up to whole pages. An
        // exception yields 0.
        int pageCount = 0;
        Cursor cursor = null;
        try {
            String mType = "";
            if (type == 1) {
                mType = "group_id";
            } else {
                mType = "user_id";
            }
            String sql = "select message_type from sun_message where " + mType + "=? and message_type="
                    + type;
            int count;
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            // With a page size of 20, 45 rows give 45 / 20 = 2 with remainder 5, so one more page,
            // 3 in all. 40 rows give exactly 2, and 0 rows give 0.
            count = cursor.getCount() / ConstData.MESSAGE_QUERY_COUNT;
            int counts = cursor.getCount() % ConstData.MESSAGE_QUERY_COUNT;
            if (counts != 0) {
                count++;
            }

            pageCount = count;
        } catch (Exception e) {
            e.printStackTrace();
            pageCount = 0;
        }
        if (cursor != null) {
            cursor.close();
        }
        return pageCount;
    }

    /**
     * 根据查询关键字获取单聊或者群聊记录的总页数
     *
     * @param id   数据的id
     * @param type 获取的类型 1 群聊，其他为单聊
     * @param key  过滤的关键字
     */
    public int getPageCount(String id, int type, String key) {
        // Same rounding as getPageCount, but only over text messages containing key. Its totals
        // therefore match the keyword searches in getMessageInfos and getMessageInfosInGroup.
        int pageCount = 0;
        Cursor cursor = null;
        String mType = "";
        try {
            if (type == 1) {
                mType = "group_id";
            } else {
                mType = "user_id";
            }
            String key_temp = " and media_type=0 and content like ? ";
            String sql = "select message_type from sun_message where " + mType + "=? and message_type=" + type
                    + key_temp;
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id), "%" + key + "%"});
            int count = cursor.getCount() / ConstData.MESSAGE_QUERY_COUNT;
            int mCounts = cursor.getCount() % ConstData.MESSAGE_QUERY_COUNT;
            if (mCounts != 0) {
                count++;
            }
            pageCount = count;
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            pageCount = 0;
        }
        if (cursor != null) {
            cursor.close();
        }
        return pageCount;
    }

    /**
     * 根据fromId来删除数据
     *
     * @param fromId
     */
    public void removeChatMessageById(String fromId) {
        // Deletes every chat_message row with this from_id. removeGroupInfo calls it with a group
        // id.
        db.delete("chat_message", "from_id = ?", new String[]{fromId});
    }

    /**
     * 删除全部聊天记录
     */
    public void removeAllChatMessage() {
        // Clears all of chat_message. The detailed history in sun_message stays.
        db.delete("chat_message", null, null);
    }

    /**
     * 删除与某用户的单聊消息
     *
     * @param userId
     */
    public void removeMessageInfos(String userId) {
        // Deletes only one-to-one messages with the user; message_type is bound as the text "2".
        db.delete("sun_message", "user_id=? and message_type=? ", new String[]{userId, "2"});
    }

    /**
     * 删除某群的群聊消息
     *
     * @param groupId
     */
    public void removeMessageInfosInGroup(String groupId) {
        // Deletes only group messages of the group; message_type is bound as the text "1".
        db.delete("sun_message", "group_id=? and message_type=? ", new String[]{groupId, "1"});
    }

    /**
     * 删除聊天信息
     *
     * @param info
     */
    public void removeMessageInfo(MessageInfo info) {

        // A message is found by user_id, group_id, direction and timetag together. String.valueOf
        // turns a null field into the text "null", which then has to match literally. Every row
        // sharing all four values is removed.
        String userId = String.valueOf(info.getUserId());
        String groupId = String.valueOf(info.getGroupId());
        String directiom = String.valueOf(info.getDirectiom());
        String TimeTag = String.valueOf(info.getTimeTag());
        db.delete("sun_message", "user_id=? and group_id=? and direction=? and timetag=?",
                new String[]{userId, groupId, directiom, TimeTag});

    }

    /**
     * 删除sun_message的某个消息
     *
     * @param msgId msgId
     */
    public void removeMessageInfo(String msgId) {
        // The column is written msg_Id. SQLite column names are case-insensitive, so this matches
        // msg_id.
        db.delete("sun_message", "msg_Id=?", new String[]{msgId});
    }

    /**
     * 批量删除聊天记录
     *
     * @param infos
     */
    public void removeMessageInfo(List<MessageInfo> infos) {
        // Deletes each listed message in one transaction. An exception from any item rolls back
        // all deletions in the list.
        if (infos != null && infos.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                for (int i = 0; i < infos.size(); i++) {
                    removeMessageInfo(infos.get(i));
                }
                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }

    }

    /**
     * 更新状态表
     *
     * @param tableID      表ID
     * @param updateType   最后一次更新类型
     * @param lastTimespan 更新时间
     */
    public void updateStatus(int tableID, int updateType, String lastTimespan) {
        // Keeps a single status row per table id by deleting before inserting. The last_timespan
        // text is stored as given.
        db.delete("status", "table_id=?", new String[]{String.valueOf(tableID)});
        ContentValues values = new ContentValues();
        values.put("table_id", tableID);
        values.put("last_timespan", lastTimespan);
        values.put("last_update_type", updateType);

        db.insert("status", null, values);

    }

    /**
     * 获取每个表最后一次的更新状态
     *
     * @param tableID 表ID
     *
     * @return 0位置:lastTimespan 1位置:lastUpdateType
     */
    public String[] getLastStatus(int tableID) {
        // Index 0 defaults to "0" (time) and index 1 to "1" (update type) when the table id has no
        // row. A NULL last_timespan goes through String.valueOf and comes back as the text "null",
        // not "0".
        String[] info = new String[]{"0", "1"}; // 初始化
        Cursor cursor = db.query("status", null, "table_id=?", new String[]{String.valueOf(tableID)}, null, null, null);
        if (cursor.moveToNext()) {
            String time = cursor.getString(cursor.getColumnIndex("last_timespan"));
            info[0] = String.valueOf(time);
            info[1] = cursor.getString(cursor.getColumnIndex("last_update_type"));
        }
        cursor.close();

        return info;
    }

    /**
     * 获取所有备注的备注信息
     *
     * @return key是用户id，value是备注
     */
    public Map<String, String> getRemarks() {
        // Maps r_id to remark text. If several rows share an r_id, the row read last wins, because
        // put overwrites.
        Map<String, String> map = new HashMap<String, String>();
        Cursor cursor = null;

        cursor = db.query("remark", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("r_id"));
            String value = cursor.getString(cursor.getColumnIndex("content"));
            map.put(key, value);
        }
        cursor.close();

        return map;
    }

    /**
     * 增加备注信息，插入前删除相同r_id的旧备注
     *
     * @param r_id
     * @param content
     */
    public void addRemark(String r_id, String content) {
        // The insert sits in finally, so it runs even when removing the old remark throws. That
        // exception is printed, and the new remark is still added.
        ContentValues values = new ContentValues();
        values.put("r_id", r_id);
        values.put("content", content);
        try {
            removeRemark(r_id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.insert("remark", null, values);
        }
    }

    /**
     * 移除备注信息
     *
     * @param r_id
     */
    public void removeRemark(String r_id) {
        // Deletes every remark row with this r_id. addRemark calls it first so that each id keeps
        // a single remark.
        db.delete("remark", "r_id=?", new String[]{r_id});
    }

    /**
     * 增加单条班级通知
     *
     * @param clsNoticeInfo
     */
    public void addClassNotice(HomeWork clsNoticeInfo) {
        // Inserts one notice, then closes the shared connection and sets db to null. The next call
        // must go through getInstance.
        ContentValues values = new ContentValues();
        values.put("id", clsNoticeInfo.getHID());
        values.put("sendType", clsNoticeInfo.getHType());
        values.put("content", clsNoticeInfo.getHcontent());
        values.put("isParentSign", clsNoticeInfo.getHisParentSign());
        values.put("sendTime", clsNoticeInfo.getHsendTime());
        values.put("remark", clsNoticeInfo.getHremark());
        values.put("teaName", clsNoticeInfo.getHteaName());
        values.put("title", clsNoticeInfo.getHtitle());
        values.put("detailList", clsNoticeInfo.getHdetailList());
        values.put("fileList", clsNoticeInfo.getHfileList());
        values.put("clid", clsNoticeInfo.getClid());
        values.put("isSign", clsNoticeInfo.getisSign());
        db.insert("notice", null, values);
        db.close();
        db = null;
    }

    /**
     * 获取班级通知
     *
     * @return
     */
    public List<HomeWork> getClassNotice(String clid) {
        // With a class id, rows are filtered by clid and ordered by htm descending. Without one,
        // every notice is returned in table order. The connection is closed before returning, so
        // the caller must reopen through getInstance.
        List<HomeWork> infos = new ArrayList<HomeWork>();
        String sql = "";
        String[] args = null;

        if (clid != null && !"".equals(clid)) {
            sql = "select * from notice where clid=?  order by htm desc ";
            args = new String[]{clid};
        } else {
            sql = "select * from notice";
        }
        Cursor cursor = db.rawQuery(sql, args);
        HomeWork info = null;
        while (cursor.moveToNext()) {

            info = new HomeWork();
            info.setHID(cursor.getString(cursor.getColumnIndex("id")));
            info.setHType(cursor.getString(cursor.getColumnIndex("sendType")));
            info.setHcontent(cursor.getString(cursor.getColumnIndex("content")));
            info.setHisParentSign(cursor.getString(cursor.getColumnIndex("isParentSign")));
            info.setHsendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
            info.setHremark(cursor.getString(cursor.getColumnIndex("remark")));
            info.setHteaName(cursor.getString(cursor.getColumnIndex("teaName")));
            info.setHtitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setHdetailList(cursor.getString(cursor.getColumnIndex("detailList")));
            info.setHfileList(cursor.getString(cursor.getColumnIndex("fileList")));
            info.setClid(cursor.getString(cursor.getColumnIndex("clid")));
            info.setisSign(cursor.getString(cursor.getColumnIndex("isSign")));
            info.setdetailListMap();
            info.setfileListMap();
            infos.add(info);
        }
        cursor.close();
        db.close();
        db = null;
        return infos;
    }

    /**
     * 删除班级通知，班级id为空则全部删除
     */
    public void deleteClassNotice(String clid) {
        // A null or empty clid clears the whole notice table; otherwise only that class's rows go.
        // Either way the connection is closed afterwards.
        if (clid != null && !"".equals(clid)) {
            db.delete("notice", "clid=?", new String[]{clid});
        } else {
            db.delete("notice", null, null);
        }
        db.close();
        db = null;
    }

    /**
     * 增加校园消息
     *
     * @param schhomework
     */
    public void addSchoolNotice(HomeWork schhomework) {
        // Same columns as addClassNotice but into school_notice; it also closes the connection and
        // sets db to null.
        ContentValues values = new ContentValues();
        values.put("id", schhomework.getHID());
        values.put("sendType", schhomework.getHType());
        values.put("content", schhomework.getHcontent());
        values.put("isParentSign", schhomework.getHisParentSign());
        values.put("sendTime", schhomework.getHsendTime());
        values.put("remark", schhomework.getHremark());
        values.put("teaName", schhomework.getHteaName());
        values.put("title", schhomework.getHtitle());
        values.put("detailList", schhomework.getHdetailList());
        values.put("fileList", schhomework.getHfileList());
        values.put("clid", schhomework.getClid());
        values.put("isSign", schhomework.getisSign());
        db.insert("school_notice", null, values);
        db.close();
        db = null;
    }

    /**
     * 获取学校消息通知
     *
     * @return
     */
    public List<HomeWork> getSchoolNotice(String classid) {
        // Mirrors getClassNotice for school_notice: filtered and ordered by htm only when a class
        // id is given, and the connection is closed afterwards.
        List<HomeWork> infos = new ArrayList<HomeWork>();
        String sql = "";
        String[] args = null;
        if (classid != null && !"".equals(classid)) {
            sql = "select * from school_notice where clid=?  order by htm desc ";
            args = new String[]{classid};
        } else {
            sql = "select * from school_notice";
        }
        Cursor cursor = db.rawQuery(sql, args);
        HomeWork info = null;
        while (cursor.moveToNext()) {

            info = new HomeWork();
            info.setHID(cursor.getString(cursor.getColumnIndex("id")));
            info.setHType(cursor.getString(cursor.getColumnIndex("sendType")));
            info.setHcontent(cursor.getString(cursor.getColumnIndex("content")));
            info.setHisParentSign(cursor.getString(cursor.getColumnIndex("isParentSign")));
            info.setHsendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
            info.setHremark(cursor.getString(cursor.getColumnIndex("remark")));
            info.setHteaName(cursor.getString(cursor.getColumnIndex("teaName")));
            info.setHtitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setHdetailList(cursor.getString(cursor.getColumnIndex("detailList")));
            info.setHfileList(cursor.getString(cursor.getColumnIndex("fileList")));
            info.setClid(cursor.getString(cursor.getColumnIndex("clid")));
            info.setisSign(cursor.getString(cursor.getColumnIndex("isSign")));
            info.setdetailListMap();
            info.setfileListMap();
            infos.add(info);
        }
        cursor.close();
        db.close();
        db = null;
        return infos;
    }

    /**
     * 根据id删除学校消息
     *
     * @param id
     */
    public void removeSchoolNotice(int id) {
        // Unlike the other school notice methods, this one leaves the connection open.
        db.delete("school_notice", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 删除校园消息通知，班级id为空则清空
     */
    public void deleteSchoolNoticeAll(String classid) {
        // A null or empty class id clears school_notice entirely. The connection is closed in both
        // cases.
        if (classid != null && !"".equals(classid)) {
            db.delete("school_notice", "clid=?", new String[]{classid});
        } else {
            db.delete("school_notice", null, null);
        }
        db.close();
        db = null;
    }

    /**
     * 添加单个错题
     *
     * @param info
     */
    public void addErrorQuestion(ClassQuestion info) {
        // Plain insert with no prior delete, so whether a repeated id gives a second row or a
        // failed insert depends on the table's own constraints.
        ContentValues values = new ContentValues();
        values.put("id", info.getID());
        values.put("picurl", info.getPICURL());
        values.put("content", info.getCONTENT());
        values.put("subname", info.getSUBNAME());
        values.put("createtime", info.getCREATETIME());
        values.put("fileid", info.getFILEID());
        db.insert("question_data", null, values);
    }

    /**
     * 获取错题本数据
     *
     * @return
     */
    public List<ClassQuestion> getErrorQuestion() {
        // Returns every stored question in table order, with no filter or sorting.
        List<ClassQuestion> infos = new ArrayList<ClassQuestion>();
        String sql = "select * from question_data";
        Cursor cursor = db.rawQuery(sql, null);
        ClassQuestion info = null;
        while (cursor.moveToNext()) {
            info = new ClassQuestion();
            info.setID(cursor.getString(cursor.getColumnIndex("id")));
            info.setPICURL(cursor.getString(cursor.getColumnIndex("picurl")));
            info.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            info.setSUBNAME(cursor.getString(cursor.getColumnIndex("subname")));
            info.setCREATETIME(cursor.getString(cursor.getColumnIndex("createtime")));
            info.setFILEID(cursor.getString(cursor.getColumnIndex("fileid")));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    /**
     * A null or empty fid clears question_data; otherwise only the row with that id is deleted.
     */
    public void deleteErrorQuestion(String fid) {
        if (fid != null && !"".equals(fid)) {
            db.delete("question_data", "id=?", new String[]{fid});
        } else {
            db.delete("question_data", null, null);
        }
    }

    /**
     * 添加错题科目
     *
     * @param info
     */
    public void addErrorQuestionSubName(HCourse info) {
        // Plain insert of one subject name under its id, with no check for an existing row.
        ContentValues values = new ContentValues();
        values.put("id", info.getSID());
        values.put("subname", info.getSNAME());
        db.insert("question_subject", null, values);
    }

    /**
     * 获取错题科目
     *
     * @return
     */
    public List<HCourse> getErrorQuestionSubName() {
        // Returns all stored subjects in table order.
        List<HCourse> infos = new ArrayList<HCourse>();
        String sql = "select * from question_subject";
        Cursor cursor = db.rawQuery(sql, null);
        HCourse info = null;
        while (cursor.moveToNext()) {
            info = new HCourse();
            info.setSID(cursor.getString(cursor.getColumnIndex("id")));
            info.setSNAME(cursor.getString(cursor.getColumnIndex("subname")));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    /**
     * Clears the whole question_subject table on every call.
     */
    public void deleteErrorQuestionSubName(String fid) {
        db.delete("question_subject", null, null);

    }

    /**
     * 添加校园轮播图数据
     *
     * @param info scrollpic列表
     */
    public void addSchoolView(List<ScrollPic> info) {
        // Appends rows without clearing the old ones, so a full refresh calls removeScrollPicList
        // first. A null list throws on size().
        for (int i = 0; i < info.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("sid", info.get(i).getSID());
            values.put("ptle", info.get(i).getPTLE());
            values.put("purl", info.get(i).getPURL());
            db.insert("my_school_view", null, values);
        }
    }

    /**
     * 获取校园轮播图数据
     *
     * @return 轮播图列表
     */
    public List<ScrollPic> getScrollPic() {
        // Returns every stored carousel entry in insertion order as SQLite returns it.
        List<ScrollPic> infos = new ArrayList<ScrollPic>();
        String sql = "select * from my_school_view";
        Cursor cursor = db.rawQuery(sql, null);
        ScrollPic info = null;
        while (cursor.moveToNext()) {

            info = new ScrollPic();
            info.setSID(cursor.getString(cursor.getColumnIndex("sid")));
            info.setPTLE(cursor.getString(cursor.getColumnIndex("ptle")));
            info.setPURL(cursor.getString(cursor.getColumnIndex("purl")));
            infos.add(info);
        }
        cursor.close();

        return infos;
    }

    /**
     * 删除轮播图数据
     */
    public void removeScrollPicList() {
        // Clears every carousel row. It is usually paired with addSchoolView to replace the set.
        db.delete("my_school_view", null, null);
    }

    /**
     * 添加班级圈数据
     *
     * @param info
     */
    public void addClassView(List<SchoolClassInfo> info) {

        // Appends one row per class without clearing first; removeClassViewList clears the table.
        // A null list throws.
        for (int i = 0; i < info.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("classid", info.get(i).getCLSID());
            values.put("classname", info.get(i).getCLSNAME());
            values.put("classurl", info.get(i).getCLASSLOG());
            db.insert("class_view", null, values);
        }
    }

    /**
     * Returns every stored class entry with id, name and logo url.
     */
    public List<SchoolClassInfo> getClassView() {
        List<SchoolClassInfo> infos = new ArrayList<SchoolClassInfo>();
        String sql = "select * from class_view";
        Cursor cursor = db.rawQuery(sql, null);
        SchoolClassInfo info = null;
        while (cursor.moveToNext()) {

            info = new SchoolClassInfo();
            info.setCLSID(cursor.getString(cursor.getColumnIndex("classid")));
            info.setCLSNAME(cursor.getString(cursor.getColumnIndex("classname")));
            info.setCLASSLOG(cursor.getString(cursor.getColumnIndex("classurl")));
            infos.add(info);
        }
        cursor.close();

        return infos;
    }

    /**
     * 删除班级圈数据
     */
    public void removeClassViewList() {
        // Clears all class_view rows; the connection stays open.
        db.delete("class_view", null, null);
    }

    /**
     * 增加点评
     *
     * @param info
     */
    public void addCommentInfo(HomeWork info) {
        // Stores a comment with the same column set as notices and homework, then closes the
        // connection and sets db to null.
        ContentValues values = new ContentValues();
        values.put("id", info.getHID());
        values.put("sendType", info.getHType());
        values.put("content", info.getHcontent());
        values.put("isParentSign", info.getHisParentSign());
        values.put("sendTime", info.getHsendTime());
        values.put("remark", info.getHremark());
        values.put("teaName", info.getHteaName());
        values.put("title", info.getHtitle());
        values.put("detailList", info.getHdetailList());
        values.put("fileList", info.getHfileList());
        values.put("clid", info.getClid());
        values.put("isSign", info.getisSign());
        db.insert("comment", null, values);
        db.close();
        db = null;
    }

    /**
     * 获取点评信息
     *
     * @return
     */
    public List<HomeWork> getComments(String clid) {
        // With a class id, rows are filtered by clid and ordered by htm descending; otherwise all
        // rows are returned. Afterwards the connection is closed and db is set to null.
        List<HomeWork> infos = new ArrayList<HomeWork>();
        String sql = "";
        HomeWork info = null;
        String[] args = null;
        if (clid != null && !"".equals(clid)) {
            sql = "select * from comment where clid=?  order by htm desc ";
            args = new String[]{clid};
        } else {
            sql = "select * from comment";
        }
        Cursor cursor = db.rawQuery(sql, args);

        while (cursor.moveToNext()) {
            if (0 == 0) {
                info = new HomeWork();
            }
            info.setHID(cursor.getString(cursor.getColumnIndex("id")));
            info.setHType(cursor.getString(cursor.getColumnIndex("sendType")));
            info.setHcontent(cursor.getString(cursor.getColumnIndex("content")));
            info.setHisParentSign(cursor.getString(cursor.getColumnIndex("isParentSign")));
            info.setHsendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
            info.setHremark(cursor.getString(cursor.getColumnIndex("remark")));
            info.setHteaName(cursor.getString(cursor.getColumnIndex("teaName")));
            info.setHtitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setHdetailList(cursor.getString(cursor.getColumnIndex("detailList")));
            info.setHfileList(cursor.getString(cursor.getColumnIndex("fileList")));
            info.setClid(cursor.getString(cursor.getColumnIndex("clid")));
            info.setisSign(cursor.getString(cursor.getColumnIndex("isSign")));
            info.setdetailListMap();
            info.setfileListMap();
            infos.add(info);
            info = null;
        }
        cursor.close();
        db.close();
        db = null;
        return infos;
    }

    /**
     * 根据id删除点评
     *
     * @param id
     */
    public void removeComments(String id) {
        // Deletes one comment by id and leaves the connection open.
        db.delete("comment", "id=?", new String[]{id});
    }

    /**
     * 修改点评消息签收状态
     *
     * @param rvid
     */
    public void updateComment(String rvid) {
        // Marks one comment as signed by writing the text "1" to isSign. Other columns stay.
        ContentValues values = new ContentValues();
        values.put("isSign", "1");
        db.update("comment", values, "id=?", new String[]{rvid});
    }

    /**
     * 清空点评表
     */
    public void deleteComment() {
        // Clears the comment table, then closes the connection and sets db to null.
        db.delete("comment", null, null);
        db.close();
        db = null;
    }

    /**
     * 增加作业
     *
     * @param info
     */
    public void addHomework(HomeWork info) {
        // Inserts one homework row, then closes the connection and sets db to null.
        ContentValues values = new ContentValues();
        values.put("id", info.getHID());
        values.put("sendType", info.getHType());
        values.put("content", info.getHcontent());
        values.put("isParentSign", info.getHisParentSign());
        values.put("sendTime", info.getHsendTime());
        values.put("remark", info.getHremark());
        values.put("teaName", info.getHteaName());
        values.put("title", info.getHtitle());
        values.put("detailList", info.getHdetailList());
        values.put("fileList", info.getHfileList());
        values.put("clid", info.getClid());
        values.put("isSign", info.getisSign());
        db.insert("homework", null, values);
        db.close();
        db = null;
    }

    /**
     * 修改作业提交数量
     *
     * @param clid
     */
    public void updateHomework(String hid, String hrp, String clid) {

        // Updates hrp for rows matching both hid and clid; rows of other classes with the same hid
        // are not touched.
        ContentValues values = new ContentValues();
        values.put("hrp", hrp);
        db.update("homework", values, "hid=? and clid=?", new String[]{hid, clid});
    }

    /**
     * 修改作业签收数量
     *
     * @param clid
     */
    public void updateHomeWorkSureNum(String hid, String hac, String clid) {

        // Same matching as updateHomework but writes hac.
        ContentValues values = new ContentValues();
        values.put("hac", hac);
        db.update("homework", values, "hid=? and clid=?", new String[]{hid, clid});
    }

    /**
     * 修改作业未签收数量
     *
     * @param clid
     */
    public void updateHomeWorkUnSureNum(String hid, String huac, String clid) {

        // Same matching as updateHomework but writes huac.
        ContentValues values = new ContentValues();
        values.put("huac", huac);
        db.update("homework", values, "hid=? and clid=?", new String[]{hid, clid});
    }

    /**
     * 获取所有作业
     *
     * @return
     */
    public List<HomeWork> getHomeWorks() {
        // Returns every homework row in table order, then closes the connection and sets db to
        // null.
        List<HomeWork> infos = new ArrayList<HomeWork>();
        String sql = "select * from homework";
        Cursor cursor = db.rawQuery(sql, null);
        HomeWork info = null;
        while (cursor.moveToNext()) {
            if (0 == 0) {
                info = new HomeWork();
            }
            info.setHID(cursor.getString(cursor.getColumnIndex("id")));
            info.setHType(cursor.getString(cursor.getColumnIndex("sendType")));
            info.setHcontent(cursor.getString(cursor.getColumnIndex("content")));
            info.setHisParentSign(cursor.getString(cursor.getColumnIndex("isParentSign")));
            info.setHsendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
            info.setHremark(cursor.getString(cursor.getColumnIndex("remark")));
            info.setHteaName(cursor.getString(cursor.getColumnIndex("teaName")));
            info.setHtitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setHdetailList(cursor.getString(cursor.getColumnIndex("detailList")));
            info.setHfileList(cursor.getString(cursor.getColumnIndex("fileList")));
            info.setClid(cursor.getString(cursor.getColumnIndex("clid")));
            info.setisSign(cursor.getString(cursor.getColumnIndex("isSign")));
            info.setdetailListMap();
            info.setfileListMap();
            infos.add(info);
            info = null;
        }
        cursor.close();
        db.close();
        db = null;
        return infos;
    }

    /**
     * 删除作业，班级id为空则全部删除
     *
     * @param clid
     */
    public void deleteHomework(String clid) {
        // A null or empty clid clears the homework table; otherwise only that class's rows go. The
        // connection is closed afterwards.
        if (clid != null && !"".equals(clid)) {
            db.delete("homework", "clid=?", new String[]{clid});
        } else {
            db.delete("homework", null, null);
        }
        db.close();
        db = null;
    }

    /**
     * 数据库文件存在时清空错题表数据
     */
    public void deleteData() {

        // Checks for the per-user database file named StaticValue.DB_NAME plus the current user
        // id. When that file is missing the delete is skipped.
        File db2 = EduSunApp.context.getDatabasePath(StaticValue.DB_NAME + StaticData.getInstance().getUserID());
        if (db2 == null || !db2.exists()) {
            return;
        }
        db.delete("question_data", null, null);
    }

    /**
     * 修改作业消息签收状态
     *
     * @param id
     */
    public void updateHomeWork(String id) {
        // Marks one homework as signed by writing "1" to isSign, matching on the id column.
        ContentValues values = new ContentValues();
        values.put("isSign", "1");
        db.update("homework", values, "id=?", new String[]{id});
    }

    /**
     * 添加成绩信息表
     *
     * @param info
     */
    public void addScoreInfo(ScoreInfo info) {
        // Inserts one score-table header. Its details and student rows are added separately
        // through addScoreDetail under the same srid.
        ContentValues values = new ContentValues();
        values.put("srid", info.getSRID());
        values.put("srnm", info.getSRNM());
        values.put("srtp", info.getSRTP());
        values.put("srtm", info.getSRTM());
        values.put("send", info.getSEND());
        values.put("clid", info.getCLID());
        values.put("clna", info.getCLNA());
        values.put("conf", info.getCONF());
        values.put("noconf", info.getNOCONF());
        db.insert("scoreinfo", null, values);
    }

    /**
     * 添加单科成绩
     *
     * @param info
     */
    public void addScoreInfoP(ScoreInfoP info) {
        // Inserts the single-subject score row, then its subject list under the same scfd through
        // the batch addSubject, which opens its own transaction.
        ContentValues values = new ContentValues();
        values.put("srid", info.getSRID());
        values.put("scfd", info.getSCFD());
        values.put("srnm", info.getSRNM());
        values.put("srtp", info.getSRTP());
        values.put("sctp", info.getSCTP());
        values.put("srtm", info.getSRTM());
        values.put("senm", info.getSENM());
        values.put("seid", info.getSEID());
        values.put("srnt", info.getSRNT());
        values.put("issign", info.getISSIGN());
        values.put("sign", info.getSIGN());
        values.put("tot", info.getTOT());
        values.put("rank", info.getRANK());
        db.insert("scoreinfo_p", null, values);
        addSubject(info.getSCLT(), info.getSCFD());
    }

    /**
     * 根据scfd修改成绩签收状态
     *
     * @param scfd
     */
    public void updateScoreInfoP(String scfd) {
        // Marks every scoreinfo_p row with this scfd as signed by writing "1" to sign.
        ContentValues values = new ContentValues();
        values.put("sign", "1");
        db.update("scoreinfo_p", values, "scfd=?", new String[]{scfd});
    }

    /**
     * 添加科目成绩
     *
     * @param su
     * @param scfd
     */
    private void addSubject(Subject su, String scfd) {
        // Inserts one subject row tied to scfd. A null subject is skipped.
        if (su != null) {
            ContentValues values = new ContentValues();
            values.put("scfd", scfd);
            values.put("scre", su.getSCRE());
            values.put("sful", su.getSFUL());
            values.put("suid", su.getSUID());
            values.put("sunm", su.getSUNM());
            db.insert("score_subject", null, values);
        }
    }

    /**
     * 添加科目成绩（批量）
     *
     * @param list
     * @param scfd
     */
    private void addSubject(List<Subject> list, String scfd) {
        // Inserts all subjects in one transaction and commits once at the end. A null or empty
        // list does nothing.
        if (list != null && list.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            for (int i = 0; i < list.size(); i++) {
                addSubject(list.get(i), scfd);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * 分页获取单科成绩，每页20条
     *
     * @param i 页码
     */
    public List<ScoreInfoP> getScoreP(int i) {
        // Page i holds 20 rows ordered by srtm: i = 1 gives "limit 0,20" and i = 3 gives "limit
        // 40,20". Each row's subject list is then loaded with its own query through getSubjects.
        List<ScoreInfoP> ps = new ArrayList<ScoreInfoP>();
        String inum = (i - 1) * 20 + "," + 20;
        String sql = "select * from scoreinfo_p order by srtm limit " + inum;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ScoreInfoP p = new ScoreInfoP();
            p.setISSIGN(cursor.getString(cursor.getColumnIndex("issign")));
            p.setRANK(cursor.getString(cursor.getColumnIndex("rank")));
            p.setSCFD(cursor.getString(cursor.getColumnIndex("scfd")));
            p.setSEID(cursor.getString(cursor.getColumnIndex("seid")));
            p.setSENM(cursor.getString(cursor.getColumnIndex("senm")));
            p.setSIGN(cursor.getString(cursor.getColumnIndex("sign")));
            p.setSRID(cursor.getString(cursor.getColumnIndex("srid")));
            p.setSRNM(cursor.getString(cursor.getColumnIndex("srnm")));
            p.setSRNT(cursor.getString(cursor.getColumnIndex("srnt")));
            p.setSRTM(cursor.getString(cursor.getColumnIndex("srtm")));
            p.setSRTP(cursor.getString(cursor.getColumnIndex("srtp")));
            p.setSCTP(cursor.getString(cursor.getColumnIndex("sctp")));
            p.setTOT(cursor.getString(cursor.getColumnIndex("tot")));
            p.setSCLT(getSubjects(p.getSCFD()));
            ps.add(p);
        }
        cursor.close();
        return ps;
    }

    /**
     * 根据scfd（单科成绩ID）获取科目成绩
     *
     * @param scfd
     * @return
     */
    private List<Subject> getSubjects(String scfd) {
        // Returns the subject rows saved for one scfd; the list is empty when there are none.
        List<Subject> list = new ArrayList<Subject>();
        Cursor cursor = db.query("score_subject", null, "scfd=?", new String[]{scfd}, null, null, null);
        while (cursor.moveToNext()) {
            Subject s = new Subject();
            s.setSCRE(cursor.getString(cursor.getColumnIndex("scre")));
            s.setSFUL(cursor.getString(cursor.getColumnIndex("sful")));
            s.setSUID(cursor.getString(cursor.getColumnIndex("suid")));
            s.setSUNM(cursor.getString(cursor.getColumnIndex("sunm")));
            list.add(s);
        }
        cursor.close();
        return list;
    }

    /**
     * 添加成绩详情
     *
     * @param info
     * @param srid
     */
    public void addScoreDetail(ScoreDetailInfo info, String srid) {
        // savg is stored through listToString and salt through subjectToString, both comma-joined
        // text that getScoreDetail splits again. An empty savg or salt list makes substring(1)
        // throw before the insert. Student scores follow in score_stu under the same srid.
        ContentValues values = new ContentValues();
        values.put("srid", srid);
        values.put("tavg", info.getTAVG());
        values.put("savg", listToString(info.getSAVG()));
        values.put("salt", subjectToString(info.getSALT()));
        db.insert("score_detail", null, values);

        addScoreStu(info.getSCLT(), srid);
    }

    /**
     * 删除成绩表及其子表
     *
     * @param clid
     */
    public void removeScore(String clid) {
        // The score list is read before deleting so that its srid values can still be used to
        // clear the child rows in score_detail and score_stu. Deleting first would leave those
        // rows behind.
        List<ScoreInfo> infos = getScoreInfos(clid);
        db.delete("scoreinfo", "clid=?", new String[]{clid});
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                String srid = infos.get(i).getSRID();
                db.delete("score_detail", "srid=?", new String[]{srid});
                db.delete("score_stu", "srid=?", new String[]{srid});
            }
        }
    }

    /**
     * 添加学生成绩
     *
     * @param info
     * @param srid
     */
    private void addScoreStu(ScoreSingle info, String srid) {
        // sult is stored comma-joined through listToString, so an empty list throws before the
        // insert. A null student is skipped.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("stid", info.getSTID());
            values.put("srid", srid);
            values.put("stnm", info.getSTNM());
            values.put("stol", info.getSTOL());
            values.put("sord", info.getSORD());
            values.put("sult", listToString(info.getSULT()));
            db.insert("score_stu", null, values);
        }
    }

    /**
     * 添加学生成绩(批量)
     *
     * @param infos
     * @param srid
     */
    private void addScoreStu(List<ScoreSingle> infos, String srid) {
        // Inserts each student score in one transaction. A null db does nothing, and an exception
        // rolls back the whole list.
        if (infos != null && infos.size() >= 1) {
            if (db != null) {
                db.beginTransaction(); // 手动设置开始事务
                try {
                    for (int i = 0; i < infos.size(); i++) {
                        addScoreStu(infos.get(i), srid);
                    }
                    db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction(); // 处理完成
                    }
                }
            }
        }
    }

    /**
     * 删除所有成绩信息
     */
    public void removeScoreP() {
        // Clears the single-subject scores and their subject rows together, so no score_subject
        // rows are left without a parent.
        db.delete("scoreinfo_p", null, null);
        db.delete("score_subject", null, null);
    }

    /**
     * 获取某班级所有成绩表
     *
     * @return infos
     */
    public List<ScoreInfo> getScoreInfos(String clid) {
        // Each header gets its detail, and through the detail its student scores, so one call runs
        // several queries per row.
        List<ScoreInfo> infos = new ArrayList<ScoreInfo>();
        Cursor cursor = db.query("scoreinfo", null, "clid=?", new String[]{clid}, null, null, null);
        ScoreInfo info = null;
        while (cursor.moveToNext()) {
            if (0 == 0) {
                info = new ScoreInfo();
            }

            info.setSRID(cursor.getString(cursor.getColumnIndex("srid")));
            info.setSRNM(cursor.getString(cursor.getColumnIndex("srnm")));
            info.setSRTP(cursor.getString(cursor.getColumnIndex("srtp")));
            info.setSRTM(cursor.getString(cursor.getColumnIndex("srtm")));
            info.setSEND(cursor.getString(cursor.getColumnIndex("send")));
            info.setCLID(cursor.getString(cursor.getColumnIndex("clid")));
            info.setCLNA(cursor.getString(cursor.getColumnIndex("clna")));
            info.setCONF(cursor.getString(cursor.getColumnIndex("conf")));
            info.setNOCONF(cursor.getString(cursor.getColumnIndex("noconf")));
            info.setDetailInfo(getScoreDetail(cursor.getString(cursor.getColumnIndex("srid"))));
            infos.add(info);
            info = null;
        }
        cursor.close();
        return infos;
    }

    /**
     * 获取成绩详情
     *
     * @param srid
     * @return
     */
    private ScoreDetailInfo getScoreDetail(String srid) {
        // Returns an empty ScoreDetailInfo rather than null when srid has no detail row. Student
        // scores are only loaded when that row exists.
        ScoreDetailInfo info = new ScoreDetailInfo();
        String sql = "select * from score_detail  where srid= ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(srid)});
        if (cursor.moveToFirst()) {
            info.setTAVG(cursor.getString(cursor.getColumnIndex("tavg")));
            info.setSAVG(StringToList(cursor.getString(cursor.getColumnIndex("savg"))));
            info.setSALT(StringToSubject(cursor.getString(cursor.getColumnIndex("salt"))));
            info.setSCLT(getScoreSingle(srid));
        }
        cursor.close();
        return info;
    }

    /**
     * 获取所有学生成绩
     *
     * @param srid
     * @return
     */
    private List<ScoreSingle> getScoreSingle(String srid) {
        // Returns the student scores of one score table, with sult split back into a list; the
        // list is empty when there are none.
        List<ScoreSingle> infos = new ArrayList<ScoreSingle>();
        String sql = "select * from score_stu  where srid= ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(srid)});
        ScoreSingle info = null;
        while (cursor.moveToNext()) {
            if (0 == 0) {
                info = new ScoreSingle();
            }
            info.setSTID(cursor.getString(cursor.getColumnIndex("stid")));
            info.setSTNM(cursor.getString(cursor.getColumnIndex("stnm")));
            info.setSTOL(cursor.getString(cursor.getColumnIndex("stol")));
            info.setSORD(cursor.getString(cursor.getColumnIndex("sord")));
            info.setSULT(StringToList(cursor.getString(cursor.getColumnIndex("sult"))));
            infos.add(info);
            info = null;
        }
        cursor.close();
        return infos;
    }

    /**
     * 根据srid修改成绩发送状态
     */
    public void updateScoreInfo(String srid) {
        // Marks the score table as sent by writing "1" to send.
        ContentValues values = new ContentValues();
        values.put("send", "1");
        db.update("scoreinfo", values, "srid=?", new String[]{srid});
    }

    /**
     * 查询模板分类数据
     */
    public List<ModelType> getDiscussModel() {
        // Lists one entry per mtype. With GROUP BY, the bare mname column is taken from one of the
        // group's rows. The category whose id is "101" is always shown with the fixed label set
        // below.
        List<ModelType> infos = new ArrayList<ModelType>();
        String sql = "select mtype,mname from model  group by mtype";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ModelType info = new ModelType();

            info.setID(cursor.getString(cursor.getColumnIndex("mtype")));
            info.setTNAM(cursor.getString(cursor.getColumnIndex("mname")));
            if ("101".equals(info.getID())) {
                info.setTNAM("收藏夹");
            }
            infos.add(info);
        }
        cursor.close();

        return infos;
    }

    /**
     * 清空所有消息模板
     */
    public void deleteCommentModel() {
        // Clears every row of model: categories and template contents alike.
        db.delete("model", null, null);
    }

    /**
     * 根据类型id清空相关模板数据
     *
     * @param mtypeId
     */
    public void deleteCommentModel(String mtypeId) {
        // Deletes rows by mtype only. Template rows that carry type rather than mtype are not
        // matched by this filter.
        db.delete("model", "mtype=?", new String[]{mtypeId});
    }

    /**
     * 添加模板分类
     *
     * @param modelTypeList
     */
    public void addDiscussModel(List<ModelType> modelTypeList) {
        // Category rows carry only mtype and mname, leaving contents NULL. getDiscussModelList,
        // which requires non-null contents, therefore never returns them. An exception stops the
        // loop, and earlier rows stay inserted. A null list throws on size().
        if (modelTypeList.size() != 0) {
            for (int i = 0; i < modelTypeList.size(); i++) {
                ModelType modelType = modelTypeList.get(i);

                if (modelType != null) {
                    try {
                        ContentValues values = new ContentValues();
                        values.clear();
                        values.put("mtype", modelType.getID());
                        values.put("mname", modelType.getTNAM());
                        db.insert("model", null, values);

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }

    }

    /**
     * 查询模板数据
     *
     * @param modelType
     * @return
     */
    public List<CommentModel> getDiscussModelList(String modelType) {
        // Filters on the type column, not mtype. Rows with NULL contents are skipped, and the rest
        // are ordered by id descending. Never returns null.
        List<CommentModel> infos = new ArrayList<CommentModel>();
        String sql = "select * from model where type = ? and contents is not null order by id desc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(modelType)});
        while (cursor.moveToNext()) {
            CommentModel info = new CommentModel();
            info.setid(cursor.getString(cursor.getColumnIndex("id")));
            info.settype(cursor.getString(cursor.getColumnIndex("type")));
            info.settypeName(cursor.getString(cursor.getColumnIndex("typeName")));
            info.setcontents(cursor.getString(cursor.getColumnIndex("contents")));
            info.setinvokeNum(cursor.getString(cursor.getColumnIndex("invokeNum")));
            info.setcollectNum(cursor.getString(cursor.getColumnIndex("collectNum")));
            info.setrecomNum(cursor.getString(cursor.getColumnIndex("recomNum")));
            infos.add(info);
        }
        cursor.close();

        return infos;
    }

    /**
     * 按类型替换模板数据
     *
     * @param modellist
     * @param type
     */
    public void addDiscussModelList(List<CommentModel> modellist, String type) {
        // A non-empty list replaces every row of that type. An empty one keeps the existing rows.
        // No transaction wraps the delete and the inserts.
        if (modellist.size() != 0) {
            db.delete("model", "type=?", new String[]{type});
            for (int i = 0; i < modellist.size(); i++) {
                CommentModel commentModel = modellist.get(i);

                ContentValues values = new ContentValues();
                values.put("id", commentModel.getid());
                values.put("type", commentModel.gettype());
                values.put("typeName", commentModel.gettypeName());
                values.put("contents", commentModel.getcontents());
                values.put("invokeNum", commentModel.getinvokeNum());
                values.put("collectNum", commentModel.getcollectNum());
                values.put("recomNum", commentModel.getrecomNum());
                db.insert("model", null, values);
            }
        }
    }

    /**
     * 添加收藏夹模板消息，先删除收藏夹中内容相同的模板，再以最大编号加一作为新id插入
     *
     * @param content
     */
    public void addUserComment(String content) {
        // Works on the type "4" rows. Rows with the same content are deleted so that the text is
        // stored once, and the largest number found in the remaining ids sets the new id. With
        // "edu3" and "edu7" left, the new row gets "edu8"; with none left, "edu1".
        // getDiscussModelList never returns null, so the null check always passes.
        List<CommentModel> userComment = getDiscussModelList("4");
        int qMax = 0;
        if (userComment != null) {
            for (int i = 0; i < userComment.size(); i++) {
                CommentModel info = userComment.get(i);
                if (info.getcontents().equals(content)) {
                    db.delete("model", "id=?", new String[]{info.getid()});
                } else {
                    // An id that is not numeric once "edu" is removed makes Integer.valueOf throw
                    // NumberFormatException, and nothing is inserted.
                    String qid = info.getid().replace("edu", "");
                    if (Integer.valueOf(qid) > qMax) {
                        qMax = Integer.valueOf(qid);
                    }
                }

            }
            // 增加新的数据
            String addQID = "edu" + String.valueOf(qMax + 1);
            ContentValues values = new ContentValues();
            values.put("id", addQID);
            values.put("type", "4");
            values.put("typeName", "收藏夹");
            values.put("contents", content);
            values.put("invokeNum", "");
            values.put("collectNum", "");
            values.put("recomNum", "");
            db.insert("model", null, values);
        }
    }

    /**
     * 将科目列表拼接为"名称-满分"的逗号分隔字符串
     *
     * @param list
     */
    private String subjectToString(List<Subject> list) {
        // Each subject adds "," + name + "-" + full mark, and substring(1) drops the leading
        // comma: (math, 100) and (art, 50) give "math-100,art-50". An empty list leaves "", and
        // substring(1) throws StringIndexOutOfBoundsException. A name containing "," or "-" would
        // not split back into the same subjects.
        String s = "";
        for (int i = 0; i < list.size(); i++) {
            s += "," + list.get(i).getSUNM() + "-" + list.get(i).getSFUL();
        }

        return s.substring(1);
    }

    /**
     * 添加成绩设置
     */
    public void addScoreGrade(GradeSet gradeSet) {
        // Inserts one grade band under sid. Bands are not checked for overlap, and deleteScoreSet
        // clears them all.
        ContentValues values = new ContentValues();
        values.put("sid", gradeSet.getSid());
        values.put("grade", gradeSet.getGrade());
        values.put("min_score", gradeSet.getMin());
        values.put("max_score", gradeSet.getMax());
        db.insert("score_grade", null, values);
    }

    /**
     * 根据sid获取相应成绩设置
     *
     * @param sid
     */
    public List<GradeSet> getScoreGradeSet(String sid) {
        // Returns every grade band stored for sid, each carrying the sid passed in, in table
        // order.
        List<GradeSet> list = new ArrayList<GradeSet>();
        Cursor cursor = db.query("score_grade", null, "sid=?", new String[]{sid}, null, null, null);
        while (cursor.moveToNext()) {
            GradeSet set = new GradeSet();
            set.setSid(sid);
            set.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
            set.setMax(cursor.getInt(cursor.getColumnIndex("max_score")));
            set.setMin(cursor.getInt(cursor.getColumnIndex("min_score")));
            list.add(set);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据sid删除相应成绩设置
     *
     * @param sid
     */
    public void deleteScoreSet(String sid) {
        // Deletes every grade band of sid.
        db.delete("score_grade", "sid=?", new String[]{sid});
    }

    /**
     * 将"名称-满分"的逗号分隔字符串解析为科目列表
     *
     * @param s
     * @return
     */
    private List<Subject> StringToSubject(String s) {
        // Reverses subjectToString: "math-100,art-50" becomes two subjects with only name and full
        // mark set. An entry without "-" makes index 1 throw ArrayIndexOutOfBoundsException. Null
        // or empty input gives an empty list.
        List<Subject> list = new ArrayList<Subject>();
        if (s != null && s.length() > 0) {
            String[] ss = s.split(",");
            for (int i = 0; i < ss.length; i++) {
                Subject subject = new Subject();
                subject.setSUNM(ss[i].split("-")[0]);
                subject.setSFUL(ss[i].split("-")[1]);
                list.add(subject);
            }
        }
        return list;
    }

    /**
     * 添加奖励信息
     *
     * @param rewardInfo 奖励消息
     */
    public void addRewardInfo(RewardInfo rewardInfo) {
        // Plain insert. The count read back by getRewardInfos as PCOUNT is stored in c_count, and
        // both head urls are stored but not read back by the queries below.
        ContentValues values = new ContentValues();
        values.put("reward_id", rewardInfo.getREWARDID());
        values.put("cls_id", rewardInfo.getCLSID());
        values.put("r_name", rewardInfo.getRNAME());
        values.put("r_type", rewardInfo.getRTYPE());
        values.put("r_id", rewardInfo.getRIDS());
        values.put("r_headurl", rewardInfo.getRHEADURL());
        values.put("c_id", rewardInfo.getCID());
        values.put("c_name", rewardInfo.getCNAME());
        values.put("c_headurl", rewardInfo.getCHEADURL());
        values.put("z_count", rewardInfo.getZCOUNT());
        values.put("c_count", rewardInfo.getPCOUNT());
        values.put("create_time", rewardInfo.getCREATETIME());
        values.put("content", rewardInfo.getCONTENT());
        values.put("template_type", rewardInfo.getTMTYPE());
        db.insert("reward", null, values);
    }

    /**
     * 添加评论信息
     *
     * @param rewardCommentInfo 奖励评论
     */
    public void addRewardCommentInfo(RewardCommentInfo rewardCommentInfo) {
        // comment_id takes getID() and is what deleteRewardCommentInfoByPID matches. c_id takes
        // getPID(), so the column names differ from the getter names.
        ContentValues values = new ContentValues();
        values.put("content", rewardCommentInfo.getCONTENT());
        values.put("reward_id", rewardCommentInfo.getREWARDID());
        values.put("cls_id", rewardCommentInfo.getCLSID());
        values.put("comment_id", rewardCommentInfo.getID());
        values.put("c_id", rewardCommentInfo.getPID());
        values.put("c_name", rewardCommentInfo.getPNAME());
        values.put("c_headurl", rewardCommentInfo.getPHEADURL());
        values.put("z_id", rewardCommentInfo.getZID());
        values.put("z_name", rewardCommentInfo.getZNAME());
        values.put("z_headurl", rewardCommentInfo.getZHEADURL());
        values.put("create_time", rewardCommentInfo.getCREATETIME());
        db.insert("reward_comment", null, values);
    }

    /**
     * 添加赞列表
     *
     * @param zanls 赞信息
     */
    public void addRewardZANLSInfo(ZANLS zanls) {
        // One row per like. Nothing stops the same user from liking the same reward twice.
        ContentValues values = new ContentValues();
        values.put("cls_id", zanls.getClassId());
        values.put("reward_id", zanls.getRewardId());
        values.put("user_id", zanls.getUserId());
        values.put("user_name", zanls.getName());
        db.insert("reward_zanls", null, values);
    }

    /**
     * 更新奖励评论总数
     *
     * @param rewardID 奖励id
     * @param count    计数
     */
    public void updateRewardInfoCommentCountByRewardId(String rewardID, int count) {
        // A count of 0 is stored as an empty string rather than 0; other counts are stored as
        // numbers.
        ContentValues values = new ContentValues();
        if (count == 0) {
            values.put("c_count", "");
        } else {
            values.put("c_count", count);
        }
        db.update("reward", values, "reward_id=?", new String[]{rewardID});
    }

    /**
     * 更新奖励赞的总数
     *
     * @param rewardID 奖励id
     * @param count    计数
     */
    public void updateRewardInfoZanlCountByRewardId(String rewardID, int count) {
        // Stores the like count as given; the reward_zanls rows themselves are not touched.
        ContentValues values = new ContentValues();
        values.put("z_count", count);
        db.update("reward", values, "reward_id=?", new String[]{rewardID});
    }


    /**
     * 根据用户ID删除奖励赞的用户消息
     *
     * @param rewardID 奖励id
     * @param userID 用户id
     */
    public void deleteRewardZANLSInfoByUserID(String rewardID, String userID) {
        // Removes one user's like from one reward. z_count in reward is not adjusted here;
        // updateRewardInfoZanlCountByRewardId does that.
        db.delete("reward_zanls", "reward_id=? and user_id=?", new String[]{rewardID, userID});
    }

    /**
     * 根据奖励消息ID删除奖励消息
     *
     * @param rewardID 奖励id
     */
    public void deleteRewardInfoByRID(String rewardID) {
        // Only the reward row is removed. Its comments and likes stay until
        // deleteRewardCommentInfoByRewardID or the class-wide deletes run.
        db.delete("reward", "reward_id=?", new String[]{rewardID});
    }

    /**
     * 根据班级ID删除奖励消息
     *
     * @param cls_id 班级id
     */
    public void deleteRewardInfoByCLSID(String cls_id) {
        // Clears a class's rewards only. Its comments and likes are removed by the two methods
        // below, which must be called separately.
        db.delete("reward", "cls_id=?", new String[]{cls_id});
    }

    /**
     * 根据班级ID删除奖励评论消息
     *
     * @param cls_id 班级id
     */
    public void deleteRewardCommentInfoByCLSID(String cls_id) {
        // Clears every reward comment of the class whatever reward it belongs to.
        db.delete("reward_comment", "cls_id=?", new String[]{cls_id});
    }

    /**
     * 根据班级ID删除奖励赞的消息
     *
     * @param cls_id 班级id
     */
    public void deleteRewardZNALInfoByCLSID(String cls_id) {
        // Clears every like of the class whatever reward it belongs to.
        db.delete("reward_zanls", "cls_id=?", new String[]{cls_id});
    }

    /**
     * 根据奖励消息ID删除评论
     *
     * @param rewardCommentID 奖励id
     */
    public void deleteRewardCommentInfoByRewardID(String rewardCommentID) {
        // Removes all comments of one reward, matching on reward_id.
        db.delete("reward_comment", "reward_id=?", new String[]{rewardCommentID});
    }

    /**
     * 根据评论ID删除评论
     *
     * @param cid 评论id
     */
    public void deleteRewardCommentInfoByPID(String cid) {
        // Removes one comment, matching its comment_id.
        db.delete("reward_comment", "comment_id=?", new String[]{cid});
    }

    /**
     * 查询奖励信息
     *
     * @param rewardID 奖励id
     * @return 奖励信息
     */
    public RewardInfo getRewardInfoByRewardID(String rewardID) {
        // When several rows share the reward id, the latest by create_time is used. Returns null
        // when none exists. The head url columns are not read back.
        RewardInfo mRewardInfo = null;
        String sql = "select * from reward where reward_id=?  order by create_time desc ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(rewardID)});

        if (cursor.moveToNext()) {
            mRewardInfo = new RewardInfo();
            mRewardInfo.setREWARDID(cursor.getString(cursor.getColumnIndex("reward_id")));
            mRewardInfo.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            mRewardInfo.setTMTYPE(cursor.getInt(cursor.getColumnIndex("template_type")));
            mRewardInfo.setRTYPE(cursor.getString(cursor.getColumnIndex("r_type")));
            mRewardInfo.setRIDS(cursor.getString(cursor.getColumnIndex("r_id")));
            mRewardInfo.setRNAME(cursor.getString(cursor.getColumnIndex("r_name")));
            mRewardInfo.setCLSID(cursor.getString(cursor.getColumnIndex("cls_id")));
            mRewardInfo.setCID(cursor.getString(cursor.getColumnIndex("c_id")));
            mRewardInfo.setCNAME(cursor.getString(cursor.getColumnIndex("c_name")));
            mRewardInfo.setCREATETIME(cursor.getString(cursor.getColumnIndex("create_time")));
            mRewardInfo.setZCOUNT(cursor.getInt(cursor.getColumnIndex("z_count")));
            mRewardInfo.setPCOUNT(cursor.getInt(cursor.getColumnIndex("c_count")));
        }
        cursor.close();

        return mRewardInfo;
    }

    /**
     * 查询奖励信息
     *
     * @param clsid    班级id
     * @param stuid    学生id
     * @param userType 用户类别 6 班级，8 学生
     * @return 奖励列表
     */
    public List<RewardInfo> getRewardInfos(String clsid, String stuid, int userType) {
        // Only userType 6 (filter on cls_id) and 8 (filter on r_id) build a query. An empty id for
        // the chosen type returns an empty list before any query runs. Rows come newest first by
        // create_time.
        List<RewardInfo> mRewardInfos = new ArrayList<RewardInfo>();
        String sql = "";
        String[] args = null;
        switch (userType) {
            case 6://班级
                if (StringUtil.isEmpty(clsid)) {
                    return mRewardInfos;
                }
                sql = "select * from reward where cls_id=?  order by create_time desc ";
                args = new String[]{clsid};
                break;
            case 8://学生
                if (StringUtil.isEmpty(stuid)) {
                    return mRewardInfos;
                }
                sql = "select * from reward where r_id=?  order by create_time desc ";
                args = new String[]{stuid};
                break;
            default:
                break;
        }
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            RewardInfo mRewardInfo = new RewardInfo();
            mRewardInfo.setREWARDID(cursor.getString(cursor.getColumnIndex("reward_id")));
            mRewardInfo.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            mRewardInfo.setTMTYPE(cursor.getInt(cursor.getColumnIndex("template_type")));
            mRewardInfo.setRTYPE(cursor.getString(cursor.getColumnIndex("r_type")));
            mRewardInfo.setRIDS(cursor.getString(cursor.getColumnIndex("r_id")));
            mRewardInfo.setRNAME(cursor.getString(cursor.getColumnIndex("r_name")));
            mRewardInfo.setCLSID(cursor.getString(cursor.getColumnIndex("cls_id")));
            mRewardInfo.setCID(cursor.getString(cursor.getColumnIndex("c_id")));
            mRewardInfo.setCNAME(cursor.getString(cursor.getColumnIndex("c_name")));
            mRewardInfo.setCREATETIME(cursor.getString(cursor.getColumnIndex("create_time")));
            mRewardInfo.setZCOUNT(cursor.getInt(cursor.getColumnIndex("z_count")));
            mRewardInfo.setPCOUNT(cursor.getInt(cursor.getColumnIndex("c_count")));
            mRewardInfos.add(mRewardInfo);
        }
        cursor.close();
        return mRewardInfos;
    }

    /**
     * 查询最新的6条评论
     *
     * @param rewardID 奖励id
     * @return 评论列表
     */
    public List<RewardCommentInfo> getRewardCommentInfos(String rewardID) {
        // Returns at most the six newest comments by create_time. An empty reward id returns an
        // empty list without querying. The head url columns are not read back.
        List<RewardCommentInfo> mRewardCommentInfos = new ArrayList<RewardCommentInfo>();
        if (StringUtil.isEmpty(rewardID)) {
            return mRewardCommentInfos;
        }
        String sql = "select * from reward_comment where reward_id=?"
                + "  order by create_time desc limit 0,6";
        Cursor cursor = db.rawQuery(sql, new String[]{rewardID});

        while (cursor.moveToNext()) {
            RewardCommentInfo mRewardCommentInfo = new RewardCommentInfo();
            mRewardCommentInfo.setCLSID(cursor.getString(cursor.getColumnIndex("cls_id")));
            mRewardCommentInfo.setID(cursor.getString(cursor.getColumnIndex("comment_id")));
            mRewardCommentInfo.setREWARDID(cursor.getString(cursor.getColumnIndex("reward_id")));
            mRewardCommentInfo.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            mRewardCommentInfo.setPID(cursor.getString(cursor.getColumnIndex("c_id")));
            mRewardCommentInfo.setPNAME(cursor.getString(cursor.getColumnIndex("c_name")));
            mRewardCommentInfo.setZID(cursor.getString(cursor.getColumnIndex("z_id")));
            mRewardCommentInfo.setZNAME(cursor.getString(cursor.getColumnIndex("z_name")));
            mRewardCommentInfo.setCREATETIME(cursor.getString(cursor.getColumnIndex("create_time")));
            mRewardCommentInfos.add(mRewardCommentInfo);
        }
        cursor.close();
        return mRewardCommentInfos;
    }

    /**
     * 查询赞列表
     *
     * @param rewardID 奖励id
     * @return 赞列表
     */
    public List<ZANLS> getRewardZANLSInfo(String rewardID) {
        // Returns every like of the reward, in table order. An empty reward id returns an empty
        // list without querying.
        List<ZANLS> mZanls = new ArrayList<ZANLS>();
        if (StringUtil.isEmpty(rewardID)) {
            return mZanls;
        }
        String sql = "select * from reward_zanls where reward_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{rewardID});
        while (cursor.moveToNext()) {
            ZANLS zanls = new ZANLS();
            zanls.setClassId(cursor.getString(cursor.getColumnIndex("cls_id")));
            zanls.setRewardId(cursor.getString(cursor.getColumnIndex("reward_id")));
            zanls.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            zanls.setName(cursor.getString(cursor.getColumnIndex("user_name")));
            mZanls.add(zanls);
        }
        cursor.close();
        return mZanls;
    }

    /**
     * 添加讨论信息（咨询讨论）
     *
     * @param info 讨论
     */
    public void addSingleQuestion(NQuestion info) {
        // Images are stored comma-joined. A null or empty list is stored as "" so that
        // listToString, which throws on an empty list, is not called.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("qid", info.getQID());
            values.put("cname", info.getCNAME());
            values.put("cuid", info.getCUID());
            values.put("himg", info.getHIMG());
            values.put("content", info.getCONTENT());
            values.put("cdate", info.getCDATE());
            values.put("scontent", info.getSCONTENT());
            values.put("dcount", info.getDCOUNT());
            values.put("type", info.getTYPE());
            String imges = "";
            if (info.getIMGS() != null && !info.getIMGS().isEmpty()) {
                imges = listToString(info.getIMGS());
            }
            values.put("imglist", imges);
            db.insert("online_answer", null, values);
        }
    }

    /**
     * 添加批量讨论信息（咨询讨论）
     *
     * @param infos 讨论列表
     */
    public void addMulQuestion(List<NQuestion> infos) {
        // Inserts each question in one transaction. An exception from any item rolls back all of
        // them.
        if (infos != null && infos.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                for (int i = 0; i < infos.size(); i++) {
                    addSingleQuestion(infos.get(i));
                }

                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }
    }

    /**
     * 获取讨论信息（咨询讨论）
     *
     * @param qid  讨论id
     * @param type 讨论类型
     * @return 讨论
     */
    public NQuestion getSingleQuestion(String qid, String type) {
        // A row is identified by qid and type together. imglist is split back with StringToList,
        // which gives an empty list for NULL or "".
        NQuestion info = null;
        Cursor cursor = db.query("online_answer", null, "qid=? and type=?", new String[]{String.valueOf(qid), type},
                null, null, null);
        if (cursor.moveToNext()) {
            info = new NQuestion();
            info.setQID(cursor.getString(cursor.getColumnIndex("qid")));
            info.setCNAME(cursor.getString(cursor.getColumnIndex("cname")));
            info.setCUID(cursor.getString(cursor.getColumnIndex("cuid")));
            info.setHIMG(cursor.getString(cursor.getColumnIndex("himg")));
            info.setCDATE(cursor.getString(cursor.getColumnIndex("cdate")));
            info.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            info.setSCONTENT(cursor.getString(cursor.getColumnIndex("scontent")));
            info.setDCOUNT(cursor.getString(cursor.getColumnIndex("dcount")));
            info.setTYPE(cursor.getString(cursor.getColumnIndex("type")));
            String imges = "";
            imges = cursor.getString(cursor.getColumnIndex("imglist"));
            info.setIMGS(StringToList(imges));
        }

        cursor.close();

        return info;
    }

    /**
     * Reads the same online_answer row as getSingleQuestion but into a Question: qid goes to EXID,
     * cname to UNAME, cuid to UID, cdate to TIME and dcount to RCOUNT. himg, scontent and images
     * are not read.
     */
    public Question getSingleQuestions(String qid, String type) {
        Question info = null;
        Cursor cursor = db.query("online_answer", null, "qid=? and type=?", new String[]{String.valueOf(qid), type},
                null, null, null);
        if (cursor.moveToNext()) {
            info = new Question();
            info.setEXID(cursor.getString(cursor.getColumnIndex("qid")));
            info.setUNAME(cursor.getString(cursor.getColumnIndex("cname")));
            info.setUID(cursor.getString(cursor.getColumnIndex("cuid")));
            info.setTIME(cursor.getString(cursor.getColumnIndex("cdate")));
            info.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            info.setRCOUNT(cursor.getString(cursor.getColumnIndex("dcount")));
            info.setTYPE(cursor.getString(cursor.getColumnIndex("type")));
        }

        cursor.close();

        return info;
    }


    /**
     * 根据讨论id获取批量讨论消息(咨询讨论)
     *
     * @param qIds qIds
     * @param type 模块类型
     * @return 讨论列表
     */
    public List<NQuestion> getMulQustion(List<String> qIds, String type) {
        // Questions missing for the type are skipped, so the result can be shorter than qIds. Null
        // or empty input returns null.
        List<NQuestion> infos = null;
        if (qIds == null || qIds.size() < 1) {
            return infos;
        }
        infos = new ArrayList<NQuestion>();
        db.beginTransaction(); // 手动设置开始事务
        try {
            for (int i = 0; i < qIds.size(); i++) {
                NQuestion info = getSingleQuestion(qIds.get(i), type);
                if (info != null) {
                    infos.add(info);
                }

            }

            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
        return infos;
    }

    /**
     * 获取某类型的全部讨论信息(咨询讨论)
     *
     * @param type
     * @return 讨论列表
     */
    public List<NQuestion> getAllQustion(String type) {
        // Returns every question of the type, with images split back into a list; the list is
        // empty when there are none.
        List<NQuestion> infos = new ArrayList<NQuestion>();
        Cursor cursor = db.query("online_answer", null, "type=?", new String[]{type}, null, null, null);
        while (cursor.moveToNext()) {
            NQuestion info = new NQuestion();
            info.setQID(cursor.getString(cursor.getColumnIndex("qid")));
            info.setCNAME(cursor.getString(cursor.getColumnIndex("cname")));
            info.setCUID(cursor.getString(cursor.getColumnIndex("cuid")));
            info.setHIMG(cursor.getString(cursor.getColumnIndex("himg")));
            info.setCDATE(cursor.getString(cursor.getColumnIndex("cdate")));
            info.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            info.setSCONTENT(cursor.getString(cursor.getColumnIndex("scontent")));
            info.setDCOUNT(cursor.getString(cursor.getColumnIndex("dcount")));
            info.setTYPE(cursor.getString(cursor.getColumnIndex("type")));
            String imges = "";
            imges = cursor.getString(cursor.getColumnIndex("imglist"));
            info.setIMGS(StringToList(imges));
            infos.add(info);
        }
        cursor.close();

        return infos;
    }

    /**
     * Same rows as getAllQustion, mapped into Question with the field mapping used by
     * getSingleQuestions.
     */
    public List<Question> getAllQustions(String type) {
        List<Question> infos = new ArrayList<Question>();
        Cursor cursor = db.query("online_answer", null, "type=?", new String[]{type}, null, null, null);
        while (cursor.moveToNext()) {
            Question info = new Question();
            info.setEXID(cursor.getString(cursor.getColumnIndex("qid")));
            info.setUNAME(cursor.getString(cursor.getColumnIndex("cname")));
            info.setUID(cursor.getString(cursor.getColumnIndex("cuid")));
            info.setTIME(cursor.getString(cursor.getColumnIndex("cdate")));
            info.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            info.setRCOUNT(cursor.getString(cursor.getColumnIndex("dcount")));
            info.setTYPE(cursor.getString(cursor.getColumnIndex("type")));
            infos.add(info);
        }
        cursor.close();

        return infos;
    }

    /**
     * 更新讨论数量(咨询讨论)
     *
     * @param qid 讨论id
     */
    public void updateQuesCount(String qid, String count) {
        // Matches on qid alone, so rows with that qid are updated for every type.
        ContentValues values = new ContentValues();
        values.put("dcount", count);
        db.update("online_answer", values, "qid=?", new String[]{qid});
    }

    /**
     * 删除某类型的全部讨论信息(咨询讨论)
     *
     * @param type
     */
    public void deleteQues(String type) {
        // Any exception from the delete is discarded without being logged.
        try {
            db.delete("online_answer", "type=?", new String[]{type});
        } catch (Exception e) {
        }

    }

    /**
     * 删除讨论信息(咨询讨论)
     *
     * @param qid 讨论id
     */
    public void deleteQuesItem(String qid, String type) {
        // Deletes the question matching both qid and type. Exceptions are discarded without being
        // logged.
        try {
            db.delete("online_answer", "qid=? and type=?", new String[]{qid, type});
        } catch (Exception e) {
        }


    }

    /**
     * 添加单个出勤表
     *
     * @param info 出勤表消息
     */
    public void addSingleAttenRoll(SAGRNPesp info) {
        // Plain insert of one class roll record; a null record is skipped.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("id", info.getID());
            values.put("cid", info.getCLID());
            values.put("tim", info.getTIM());
            values.put("uids", info.getUIDS());
            values.put("hs", info.getHS());
            db.insert("attendance_roll", null, values);
        }
    }

    /**
     * 添加批量出勤表
     *
     * @param infos 出勤表列表
     */
    public void addMulAttenRoll(List<SAGRNPesp> infos) {
        // Existing rows are not cleared here, so repeated calls add to the table unless
        // deleteAttenRoll runs first. A failure rolls back the whole batch.
        if (infos != null && infos.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                // 最多保存10条
                for (int i = 0; i < infos.size() && i < 10; i++) {
                    addSingleAttenRoll(infos.get(i));
                }

                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }
    }

    /**
     * 获取出勤表消息
     *
     * @param id 出勤表id
     * @return 出勤表
     */
    public SAGRNPesp getSingleAttenRoll(String id) {
        SAGRNPesp info = null;
        // Returns the roll with this id, or null. A null id is bound as the text "null".
        Cursor cursor = db.query("attendance_roll", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToNext()) {
            info = new SAGRNPesp();
            info.setID(cursor.getString(cursor.getColumnIndex("id")));
            info.setCLID(cursor.getString(cursor.getColumnIndex("cid")));
            info.setTIM(cursor.getString(cursor.getColumnIndex("tim")));
            info.setUIDS(cursor.getString(cursor.getColumnIndex("uids")));
            info.setHS(cursor.getString(cursor.getColumnIndex("hs")));
        }

        cursor.close();
        return info;
    }

    /**
     * 获取出勤表信息通过班级id
     *
     * @param cid 班级id
     * @return 出勤表列表
     */
    public List<SAGRNPesp> getAttenRollByCID(String cid) {
        List<SAGRNPesp> infos = new ArrayList<SAGRNPesp>();
        // Returns every roll of the class in table order; the list is empty when there are none.
        Cursor cursor = db.query("attendance_roll", null, "cid=?", new String[]{String.valueOf(cid)}, null, null, null);
        while (cursor.moveToNext()) {
            SAGRNPesp info = new SAGRNPesp();
            info.setID(cursor.getString(cursor.getColumnIndex("id")));
            info.setCLID(cursor.getString(cursor.getColumnIndex("cid")));
            info.setTIM(cursor.getString(cursor.getColumnIndex("tim")));
            info.setUIDS(cursor.getString(cursor.getColumnIndex("uids")));
            info.setHS(cursor.getString(cursor.getColumnIndex("hs")));

            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    /**
     * 根据班级id删除出勤表消息
     *
     * @param cid 班级id
     */
    public void deleteAttenRoll(String cid) {
        try {
            // Deletes the class's rolls. Exceptions are discarded without being logged.
            db.delete("attendance_roll", "cid=?", new String[]{cid});
        } catch (Exception e) {
        }
    }

    /**
     * 添加单个老师出勤表
     *
     * @param info 出勤表消息
     */
    public void addSinglePAttenRoll(SAGRTPesp info) {
        // Plain insert of one teacher roll record; a null record is skipped.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("id", info.getID());
            values.put("tna", info.getTNA());
            values.put("con", info.getCON());
            values.put("tim", info.getTIM());
            db.insert("attendance_p_roll", null, values);
        }
    }

    /**
     * 添加老师批量出勤表
     *
     * @param infos 出勤表列表
     */
    public void addMulAttenPRoll(List<SAGRTPesp> infos) {
        // Like addMulAttenRoll, only the first ten items are stored, nothing is cleared first, and
        // a failure rolls back the batch.
        if (infos != null && infos.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                // 最多保存10条
                for (int i = 0; i < infos.size() && i < 10; i++) {
                    addSinglePAttenRoll(infos.get(i));
                }

                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }
    }

    /**
     * 获取老师出勤表
     *
     * @param id 出勤表id
     * @return 出勤表
     */
    public SAGRTPesp getSingleAttenPRoll(String id) {
        SAGRTPesp info = null;
        // Returns the teacher roll with this id, or null.
        Cursor cursor = db.query("attendance_p_roll", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToNext()) {
            info = new SAGRTPesp();
            info.setID(cursor.getString(cursor.getColumnIndex("id")));
            info.setTNA(cursor.getString(cursor.getColumnIndex("tna")));
            info.setCON(cursor.getString(cursor.getColumnIndex("con")));
            info.setTIM(cursor.getString(cursor.getColumnIndex("tim")));

        }

        cursor.close();
        return info;
    }

    /**
     * 获取所有老师出勤表信息
     *
     * @return 出勤表列表
     */
    public List<SAGRTPesp> getAllAttenPRoll() {
        List<SAGRTPesp> infos = new ArrayList<SAGRTPesp>();
        // Returns every teacher roll in table order.
        Cursor cursor = db.query("attendance_p_roll", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            SAGRTPesp info = new SAGRTPesp();
            info.setID(cursor.getString(cursor.getColumnIndex("id")));
            info.setTNA(cursor.getString(cursor.getColumnIndex("tna")));
            info.setCON(cursor.getString(cursor.getColumnIndex("con")));
            info.setTIM(cursor.getString(cursor.getColumnIndex("tim")));
            infos.add(info);
        }

        cursor.close();
        return infos;
    }

    /**
     * 删除全部老师出勤表消息
     */
    public void deleteAttenPRoll() {
        // Clears all teacher rolls.
        db.delete("attendance_p_roll", null, null);
    }


    /**
     * 添加单个请假信息
     *
     * @param info 请假信息
     */
    public void addSingleLeave(LEAVERESP info) {
        // Plain insert of one leave request; a null request is skipped.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("id", info.getID());
            values.put("stuname", info.getSTUNAME());
            values.put("purl", info.getPHURL());
            values.put("ptel", info.getPTEL());
            values.put("livtime", info.getLEAVETIME());
            values.put("starttim", info.getSTARTTIME());
            values.put("endtim", info.getENDTIME());
            values.put("cid", info.getCID());
            values.put("content", info.getCONTENT());
            values.put("state", info.getSTATE());
            values.put("tname", info.getTEANAME());
            values.put("turl", info.getTHURL());
            db.insert("attendance_tp_leave", null, values);
        }
    }

    /**
     * 修改请假状态
     *
     * @param state   状态
     * @param leaveid 请假Id
     */
    public void updateLeaveState(String state, String leaveid) {
        // Both the new state and the leave id must be non-empty; otherwise nothing is written.
        if (state != null && !"".equals(state) && leaveid != null && !"".equals(leaveid)) {
            ContentValues values = new ContentValues();
            values.put("state", state);
            db.update("attendance_tp_leave", values, "id=?", new String[]{String.valueOf(leaveid)});
        }
    }

    /**
     * 批量添加请假信息
     *
     * @param infos 请假列表
     */
    public void addMulTLeave(List<LEAVERESP> infos) {
        // Stores at most the first ten requests in one transaction, without removing earlier rows.
        if (infos != null && infos.size() >= 1) {
            db.beginTransaction(); // 手动设置开始事务
            try {
                // 最多保存10条
                for (int i = 0; i < infos.size() && i < 10; i++) {
                    addSingleLeave(infos.get(i));
                }

                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction(); // 处理完成
            }
        }
    }

    /**
     * 获取单个请假信息
     *
     * @param id 请假id
     * @return 请假信息
     */
    public LEAVERESP getSingle_T_Leave(String id) {
        LEAVERESP info = null;
        // Returns the leave request with this id, or null.
        Cursor cursor = db.query("attendance_tp_leave", null, "id=?", new String[]{String.valueOf(id)}, null, null,
                null);
        if (cursor.moveToNext()) {
            info = new LEAVERESP();
            info.setID(cursor.getString(cursor.getColumnIndex("id")));
            info.setSTUNAME(cursor.getString(cursor.getColumnIndex("stuname")));
            info.setPHURL(cursor.getString(cursor.getColumnIndex("purl")));
            info.setPTEL(cursor.getString(cursor.getColumnIndex("ptel")));
            info.setLEAVETIME(cursor.getString(cursor.getColumnIndex("livtime")));
            info.setSTARTTIME(cursor.getString(cursor.getColumnIndex("starttim")));
            info.setENDTIME(cursor.getString(cursor.getColumnIndex("endtim")));
            info.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            info.setSTATE(cursor.getString(cursor.getColumnIndex("state")));
            info.setCID(cursor.getString(cursor.getColumnIndex("cid")));
            info.setTEANAME(cursor.getString(cursor.getColumnIndex("tname")));
            info.setTHURL(cursor.getString(cursor.getColumnIndex("turl")));

        }

        cursor.close();
        return info;
    }

    /**
     * 根据班级id获取请假信息
     *
     * @param cid 班级id
     * @return 请假列表
     */
    public List<LEAVERESP> getMulLeaveTByCId(String cid) {
        List<LEAVERESP> infos = new ArrayList<LEAVERESP>();
        // Returns every leave request of the class in table order.
        Cursor cursor = db.query("attendance_tp_leave", null, "cid=?", new String[]{String.valueOf(cid)}, null, null,
                null);
        while (cursor.moveToNext()) {
            LEAVERESP info = new LEAVERESP();
            info.setID(cursor.getString(cursor.getColumnIndex("id")));
            info.setCID(cursor.getString(cursor.getColumnIndex("cid")));
            info.setSTUNAME(cursor.getString(cursor.getColumnIndex("stuname")));
            info.setPHURL(cursor.getString(cursor.getColumnIndex("purl")));
            info.setPTEL(cursor.getString(cursor.getColumnIndex("ptel")));
            info.setLEAVETIME(cursor.getString(cursor.getColumnIndex("livtime")));
            info.setSTARTTIME(cursor.getString(cursor.getColumnIndex("starttim")));
            info.setENDTIME(cursor.getString(cursor.getColumnIndex("endtim")));
            info.setCONTENT(cursor.getString(cursor.getColumnIndex("content")));
            info.setSTATE(cursor.getString(cursor.getColumnIndex("state")));
            info.setTEANAME(cursor.getString(cursor.getColumnIndex("tname")));
            info.setTHURL(cursor.getString(cursor.getColumnIndex("turl")));
            infos.add(info);
        }

        cursor.close();
        return infos;
    }

    /**
     * 根据班级id删除相应请假信息
     *
     * @param cid
     */
    public void deleteLeave(String cid) {
        // Deletes the class's leave requests.
        db.delete("attendance_tp_leave", "cid=?", new String[]{cid});
    }

    /**
     * 删除所有请假信息
     */
    public void deleteLeave() {
        // Clears every leave request of every class.
        db.delete("attendance_tp_leave", null, null);
    }

    /**
     * 将字符串列表拼接为逗号分隔的字符串
     *
     * @param list
     * @return
     */
    private String listToString(List<String> list) {
        // ["a", "b", "c"] gives ",a,b,c", and substring(1) leaves "a,b,c". An empty list leaves
        // "", and substring(1) throws StringIndexOutOfBoundsException. An item containing a comma
        // splits into extra items in StringToList.
        String s = "";
        for (int i = 0; i < list.size(); i++) {
            s += "," + list.get(i);
        }
        return s.substring(1);
    }

    /**
     * 将逗号分隔的字符串拆分为列表
     *
     * @param s
     * @return
     */
    private List<String> StringToList(String s) {
        // String.split drops trailing empty strings: "a,b," gives [a, b], while ",a" gives ["",
        // a]. Null or empty input gives an empty list.
        List<String> list = new ArrayList<String>();
        if (s != null && s.length() > 0) {
            String[] ss = s.split(",");
            for (int i = 0; i < ss.length; i++) {
                list.add(ss[i]);
            }
        }
        return list;
    }

    /**
     * An empty where clause makes delete remove every row. This clears users, groups, members and
     * sync status, but not contacts, messages or the other tables.
     */
    public void removeTable() {
        db.delete("user", "", new String[]{});
        db.delete("sun_group", "", new String[]{});
        db.delete("group_member", "", new String[]{});
        db.delete("status", "", new String[]{});
    }

    /**
     * 修改聊天背景
     *
     * @param cid
     * @param bg
     */
    public void addBg(String cid, String bg) {

        // Keeps one background per cid by deleting an existing non-empty value before inserting.
        // getBg returns "" when no row exists, so the delete is skipped then.
        String bgTemp = getBg(cid);
        if (!bgTemp.equals("")) {
            db.delete("chat_bg", "cid=?", new String[]{cid});
        }
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("bg", bg);
        db.insert("chat_bg", null, values);
    }

    /**
     * 获取聊天背景
     *
     * @param cid 聊天者id
     * @return
     */
    public String getBg(String cid) {
        // Returns "" when no background is stored for cid. A stored NULL comes back as null.
        String bg = "";
        Cursor cursor = db.query("chat_bg", null, "cid=?", new String[]{cid}, null, null, null);
        if (cursor.moveToNext()) {
            bg = cursor.getString(cursor.getColumnIndex("bg"));
        }
        cursor.close();
        return bg;
    }

    /**
     * 判断聊天记录是否需要增量更新
     *
     * @return 查询出错时返回true，否则返回false
     */
    public boolean isUpdate() {
        // Returns false both when the newest row can be read and when the table is empty. Returns
        // true only when the query or the read throws. The finally block closes the cursor on
        // every path, including the early return.
        boolean back = false;
        String sql = "select * from sun_message order by id desc limit 0,1";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                cursor.getInt(cursor.getColumnIndex("id"));
                return back;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            back = true;
            return back;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return back;
    }

    /**
     * 根据签收和未签收的用户id拼接对象名称，全部成员时使用班级名称，超过15个字符时截断
     *
     * @param sure
     * @param usure
     * @param clid
     * @return
     */
    public String setObject(String sure, String usure, String clid) {
        // sure and usure are comma-separated user ids. When their combined count equals the number
        // of parents in the class, the class name is returned. Otherwise the result joins, for
        // each id, the name of the parent's first child, or the raw id when no user is found.
        String objcetname = "";

        try {

            String[] sids = sure.split(",");
            int snum = sids.length;

            // Splitting "" gives [""], which has length 1; this check brings the count back to 0.
            if ("".equals(sids[0])) {
                snum = 0;
            }
            String[] ids = usure.split(",");
            int num = ids.length;

            if ("".equals(ids[0])) {
                num = 0;
            }
            // If the class has no parents, getUserInfos returns null, the size call throws, and
            // the result stays "".
            List<UserInfo> infos = getUserInfos(UserInfo.ROLE_PARENT, clid);
            // With sure "11,12", usure "13" and three parents in the class, 2 + 1 = 3, so the
            // class name is used. Only the counts are compared, not which ids they are.
            if (snum + num == infos.size()) {
                objcetname = getClassInfo(clid).getName();
            } else {
                int i = 0;
                for (; i < sids.length; i++) {
                    UserInfo info = getUserInfoById(sids[i]);
                    if (info != null) {
                        if (i == 0) {
                            // A parent with a null or empty child list throws here. The catch
                            // below keeps whatever was built before the failure.
                            objcetname = info.getStudents().get(0).getRealName();
                        } else {
                            objcetname = objcetname + "," + info.getStudents().get(0).getRealName();
                        }
                    } else {
                        if (i == 0) {
                            objcetname = sids[i];
                        } else {
                            objcetname = objcetname + "," + sids[i];
                        }
                    }
                }

                // Unsigned ids are appended after the signed ones. An empty id from an empty usure
                // is skipped, or leaves the name empty, so no stray comma appears.
                for (i = 0; i < ids.length; i++) {
                    UserInfo info = getUserInfoById(ids[i]);
                    if (info != null) {
                        if (i == 0) {
                            if ("".equals(objcetname)) {
                                objcetname = info.getStudents().get(0).getRealName();
                            } else {
                                objcetname = objcetname + "," + info.getStudents().get(0).getRealName();
                            }
                        } else {
                            objcetname = objcetname + "," + info.getStudents().get(0).getRealName();
                        }
                    } else {
                        if (i == 0) {
                            if ("".equals(objcetname)) {
                                objcetname = ids[i];
                            } else {
                                if (!"".equals(ids[i])) {
                                    objcetname = objcetname + "," + ids[i];
                                }
                            }
                        } else {
                            if (!"".equals(ids[i])) {
                                objcetname = objcetname + "," + ids[i];
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A 20-character name becomes its first 15 characters plus "...", 18 in all. Names of 15
        // characters or fewer are kept as they are.
        if (objcetname.length() > 15) {
            objcetname = objcetname.substring(0, 15) + "...";
        }
        return objcetname;
    }

    /**
     * 清空特定表
     *
     * @param name 表名
     */
    public void removeSpeTable(String name) {

        // The table name goes into the statement as given, so it must name a table of this
        // database. The empty where clause deletes every row.
        db.delete(name, "", new String[]{});
    }

    /**
     * 按条件查询新朋友
     *
     * @param param 参数
     * @return
     */
    public List<NewFriend> getNewFriendList(NewFriend... param) {
        // Each param is one filter: its set fields become AND-ed conditions. A user id plus status
        // 2 gives "id=? AND status=?" with args [id, "2"]. Params with no set field are skipped.
        // Rows from all filters are appended in param order, so a row matching two filters appears
        // twice.
        List<NewFriend> result = new ArrayList<NewFriend>();

        if (param != null) {
            for (NewFriend item : param) {
                StringBuilder selection = new StringBuilder();
                List<String> selectionList = new ArrayList<String>();
                if (!StringUtil.isEmpty(item.getUserId())) {
                    selection.append("id=? AND ");
                    selectionList.add(item.getUserId());
                }
                if (!ListUtils.isEmpty(item.getStudentList())) {
                    selection.append("students=? AND ");
                    selectionList.add(item.genStudentListToXml(item.getStudentList()));
                }
                if (!StringUtil.isEmpty(item.getGroupId())) {
                    selection.append("group_id=? AND ");
                    selectionList.add(item.getGroupId());
                }
                // A status of 0 or less means the status is not filtered.
                if (item.getStatus() > 0) {
                    selection.append("status=? AND ");
                    selectionList.add(String.valueOf(item.getStatus()));
                }

                if (selectionList.size() == 0) {
                    continue;
                } else {
                    // Cuts the trailing " AND " left by the last condition appended.
                    selection = selection.delete(selection.lastIndexOf(" AND "), selection.length());
                }

                String selectionArgs[] = new String[selectionList.size()];
                selectionArgs = selectionList.toArray(selectionArgs);

                Cursor cursor = db.query("new_friend", null, selection.toString(), selectionArgs, null, null,
                        "datestamp DESC");
                while (cursor.moveToNext()) {
                    NewFriend info = new NewFriend();

                    info.setUserId(cursor.getString(cursor.getColumnIndex("id")));
                    info.setUsername(cursor.getString(cursor.getColumnIndex("name")));
                    info.setHeadUrl(cursor.getString(cursor.getColumnIndex("head_url")));
                    info.setStudentList(
                            info.genXmlToStudentList(cursor.getString(cursor.getColumnIndex("students"))));
                    info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                    info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    info.setDatestamp(cursor.getString(cursor.getColumnIndex("datestamp")));

                    result.add(info);
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 添加一个新的新朋友信息
     *
     * @param newFriend details
     */
    public void addNewFriend(NewFriend newFriend) {
        // Rejects null, an empty user id or a non-positive status. No existing row is removed
        // first, so the same request can be inserted more than once.
        if (newFriend == null || StringUtil.isEmpty(newFriend.getUserId()) || newFriend.getStatus() <= 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.clear();

        values.put("id", newFriend.getUserId());
        values.put("name", newFriend.getUsername());
        values.put("head_url", newFriend.getHeadUrl());
        String xml = newFriend.genStudentListToXml(newFriend.getStudentList());
        values.put("students", xml);
        values.put("group_id", newFriend.getGroupId());
        values.put("status", newFriend.getStatus());
        values.put("datestamp", newFriend.getDatestamp());

        long result = db.insert("new_friend", null, values);
        LogUtil.d(TAG, "添加新朋友[id=" + newFriend.getUserId() + "，group_id=" + newFriend.getGroupId() + "，students="
                + xml + "]，结果=" + result);
    }

    /**
     * 更新新朋友信息
     *
     * @param newFriend details
     */
    public void updateNewFriend(NewFriend newFriend) {
        // Only a non-empty head url, a non-zero status, a non-empty name and a non-null datestamp
        // are written. The row is found by user id together with its group and students: see the
        // branches below.
        if (newFriend == null || StringUtil.isEmpty(newFriend.getUserId())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.clear();
        if (!StringUtil.isEmpty(newFriend.getHeadUrl())) {
            values.put("head_url", newFriend.getHeadUrl());
        }
        if (newFriend.getStatus() != 0) {
            values.put("status", newFriend.getStatus());
        }

        if (!StringUtil.isEmpty(newFriend.getUsername())) {
            values.put("name", newFriend.getUsername());
        }

        if (newFriend.getDatestamp() != null) {
            values.put("datestamp", newFriend.getDatestamp());
        }

        String whereClause = "id=?";
        String xml = null;
        String[] whereArgs;

        // An empty group id matches rows with NULL group_id and NULL students. A group with no
        // students XML matches that group with NULL students. Otherwise id, group and XML must all
        // match. Slot 0 of whereArgs is filled last, after the branches have set slots 1 and 2.
        if (StringUtil.isEmpty(newFriend.getGroupId())) {
            whereClause += " AND group_id is NULL AND students is NULL";
            whereArgs = new String[1];
        } else {
            xml = newFriend.genStudentListToXml(newFriend.getStudentList());
            if (StringUtil.isEmpty(xml)) {
                whereClause += " AND group_id=? AND students is NULL";
                whereArgs = new String[2];
                whereArgs[1] = newFriend.getGroupId();
            } else {
                whereClause += " AND group_id=? AND students=?";
                whereArgs = new String[3];
                whereArgs[1] = newFriend.getGroupId();
                whereArgs[2] = xml;
            }
        }
        whereArgs[0] = newFriend.getUserId();

        int result = db.update("new_friend", values, whereClause, whereArgs);
        LogUtil.d(TAG, "更新新朋友[id=" + newFriend.getUserId() + "，students=" + xml + "，group_id="
                + newFriend.getGroupId() + "，name=" + newFriend.getUsername() + "，head_url=" + newFriend.getHeadUrl()
                + "，status=" + newFriend.getStatus() + "]，结果=" + result);
    }

    /**
     * 删除满足条件的所有新朋友
     *
     * @param param 多个查询参数
     */
    public void deleteNewFriend(NewFriend... param) {
        // Builds the same AND-ed filters as getNewFriendList. A param with no set field is skipped
        // instead of deleting the whole table.
        if (param != null) {
            for (NewFriend item : param) {
                StringBuilder selection = new StringBuilder();
                List<String> selectionList = new ArrayList<String>();
                if (!StringUtil.isEmpty(item.getUserId())) {
                    selection.append("id=? AND ");
                    selectionList.add(item.getUserId());
                }
                if (!ListUtils.isEmpty(item.getStudentList())) {
                    selection.append("students=? AND ");
                    selectionList.add(item.genStudentListToXml(item.getStudentList()));
                }
                if (!StringUtil.isEmpty(item.getGroupId())) {
                    selection.append("group_id=? AND ");
                    selectionList.add(item.getGroupId());
                }
                if (item.getStatus() > 0) {
                    selection.append("status=? AND ");
                    selectionList.add(String.valueOf(item.getStatus()));
                }

                if (selectionList.size() == 0) {
                    continue;
                } else {
                    selection = selection.delete(selection.lastIndexOf(" AND "), selection.length());
                }

                String selectionArgs[] = new String[selectionList.size()];
                selectionArgs = selectionList.toArray(selectionArgs);

                int result = db.delete("new_friend", selection.toString(), selectionArgs);
                LogUtil.d(TAG, "删除新朋友[id=" + item.getUserId() + "，students="
                        + item.genStudentListToXml(item.getStudentList()) + "，group_id=" + item.getGroupId() + "，status="
                        + item.getStatus() + "]，结果=" + result);
            }
        }
    }

    // 通讯录--start
    public List<UserInfo> getAllContacts() {
        // This inner join lists only users that have both a user row and a contacts row, with the
        // remark taken from contacts, in whatever order SQLite returns them.
        List<UserInfo> list = new ArrayList<UserInfo>();

        String sql = "SELECT user.id, user.name, user.photo_url, user.name_py, contacts.remark, user.user_type FROM user, contacts WHERE user.id=contacts.id";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            UserInfo tmp = new UserInfo();
            tmp.setId(cursor.getString(cursor.getColumnIndex("id")));
            tmp.setRealName(cursor.getString(cursor.getColumnIndex("name")));
            tmp.setNamePy(cursor.getString(cursor.getColumnIndex("name_py")));
            tmp.setHeadUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
            tmp.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            tmp.setRoleId(cursor.getInt(cursor.getColumnIndex("user_type")));

            list.add(tmp);
        }
        cursor.close();

        return list;
    }

    /**
     * 通过用户id获取用户通讯录信息
     *
     * @param userId 用户id
     * @return
     */
    public UserInfo getContacts(String userId) {
        // The contacts row only gates the lookup. The user comes from getUserInfoById, which also
        // copies the contacts remark and modification. Returns null for an empty id, a
        // non-contact, or a contact with no user row.
        UserInfo info = null;

        if (!StringUtil.isEmpty(userId)) {
            Cursor cursor = db.query("contacts", null, "id=?", new String[]{userId}, null, null, null);
            if (cursor.moveToNext()) {
                info = this.getUserInfoById(userId);
            }

            cursor.close();
        }
        return info;
    }

    /**
     * 增加通讯录信息
     *
     * @param user 用户信息类
     */
    public void addContacts(UserInfo... user) {
        // Each user is replaced by deleteContacts and then an insert, all in one transaction. Null
        // entries and empty ids are skipped, and one ContentValues is cleared and reused per user.
        // Any exception is logged and rolls back the whole call.
        if (user != null) {
            db.beginTransaction(); // 手动设置开始事务

            try {
                ContentValues values = new ContentValues();
                for (int i = 0; i < user.length; i++) {
                    UserInfo tmp = user[i];

                    if (tmp != null && !StringUtil.isEmpty(tmp.getId())) {
                        deleteContacts(tmp.getId());

                        values.clear();
                        values.put("id", tmp.getId());
                        values.put("modification", tmp.getModification());
                        values.put("remark", tmp.getRemark());

                        long result = db.insert("contacts", null, values);
                        LogUtil.d(TAG, "通讯录插入[id=" + tmp.getId() + "，备注=" + tmp.getRemark() + "，modification="
                                + tmp.getModification() + "]，结果=" + result);
                    }
                }

                // 设置事务处理成功，不设置会自动回滚不提交
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e(TAG, "插入通讯录失败", e);
            } finally {
                db.endTransaction();
            }
        }

        return;
    }

    /**
     * 更新通讯录中某用户的备注
     *
     * @param user 用户
     * @return
     */
    public boolean updateUserRemarkByUserId(UserInfo user) {
        // Returns true only when at least one contacts row changed. An unknown id gives false, and
        // no row is created for it.
        if (user != null) {
            ContentValues values = new ContentValues();
            values.put("remark", user.getRemark());

            int result = db.update("contacts", values, "id=?", new String[]{user.getId()});
            LogUtil.d(TAG, "修改通讯录[id=" + user.getId() + "]备注=" + user.getRemark() + "，结果=" + result);

            return result > 0;
        }

        return false;
    }

    /**
     * 通过用户id删除用户通讯录信息
     *
     * @param userId 用户id
     */
    public void deleteContacts(String... userId) {
        // Deletes each given id in turn and logs each count; ids with no row simply delete
        // nothing.
        for (String id : userId) {
            int result = db.delete("contacts", "id=?", new String[]{id});
            LogUtil.d(TAG, "删除通讯录[id=" + id + "]，结果=" + result);
        }

        return;
    }

    /**
     * 获取通讯录最新的修改时间
     *
     * @return 0为查询不到
     */
    public long getContactsModification() {
        // Returns the largest modification value in contacts, read from column 0 of the single
        // row. Returns 0 when the table is empty.
        long modification = 0;

        String sql = "SELECT modification FROM contacts ORDER BY modification DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            modification = cursor.getLong(0);
        }

        cursor.close();
        return modification;
    }

    /**
     * 获取未读消息
     *
     * @param unreadArray 消息提醒类
     * @return 未读消息
     */
    public List<Unread> getUnreadList(Unread... unreadArray) {
        // Null input gives null. An element with type 0 or less makes the whole call return null
        // at once, dropping rows already found. An empty id matches every row of the type. The
        // result stays null, not an empty list, when nothing matched.
        if (unreadArray == null) {
            return null;
        }

        List<Unread> result = null;
        for (Unread unread : unreadArray) {
            if (unread.getType() <= 0) {
                return null;
            }

            String selection = "type=?";
            List<String> selectionList = new ArrayList<String>();
            selectionList.add(String.valueOf(unread.getType()));
            if (!StringUtil.isEmpty(unread.getId())) {
                selection += " AND id=?";
                selectionList.add(unread.getId());
            }
            String[] selectionArgs = new String[selectionList.size()];
            selectionArgs = selectionList.toArray(selectionArgs);
            Cursor cursor = db.query("unread", null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                Unread info = new Unread();
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setId(cursor.getString(cursor.getColumnIndex("id")));
                info.setNum(cursor.getInt(cursor.getColumnIndex("num")));

                if (result == null) {
                    result = new ArrayList<Unread>();
                }

                result.add(info);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * 获取所有未读消息
     *
     * @return 未读消息
     */
    public List<Unread> getAllUnread() {
        // Returns null rather than an empty list when the unread table has no rows.
        List<Unread> result = null;

        Cursor cursor = db.query("unread", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Unread info = new Unread();
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setNum(cursor.getInt(cursor.getColumnIndex("num")));

            if (result == null) {
                result = new ArrayList<Unread>();
            }

            result.add(info);
        }

        cursor.close();
        return result;
    }

    /**
     * 增加未读消息
     *
     * @param unreadArray 未读消息
     */
    public void addUnread(Unread... unreadArray) {
        // The first element with type 0 or less ends the loop, so the elements after it are not
        // inserted; updateUnread and deleteUnread skip such elements and go on. No existing row is
        // checked, so duplicates are possible.
        if (unreadArray == null) {
            return;
        }

        for (Unread unread : unreadArray) {
            if (unread.getType() <= 0) {
                return;
            }

            ContentValues values = new ContentValues();
            values.clear();
            values.put("type", unread.getType());
            values.put("id", unread.getId());
            values.put("num", unread.getNum());

            long result = db.insert("unread", null, values);
            LogUtil.d(TAG,
                    "添加未读提醒[type=" + unread.getType() + "，id=" + unread.getId() + "，num=" + unread.getNum() + "]，结果="
                            + result);
        }
    }

    /**
     * 更新未读消息
     *
     * @param unreadArray 消息提醒类
     */
    public void updateUnread(Unread... unreadArray) {
        // Sets num on rows of the type, limited to the id when one is given. With an empty id,
        // every row of the type gets the same num.
        if (unreadArray == null) {
            return;
        }

        for (Unread unread : unreadArray) {
            if (unread.getType() <= 0) {
                continue;
            }

            String selection = "type=?";
            List<String> selectionList = new ArrayList<String>();
            selectionList.add(String.valueOf(unread.getType()));
            if (!StringUtil.isEmpty(unread.getId())) {
                selection += " AND id=?";
                selectionList.add(unread.getId());
            }
            String[] selectionArgs = new String[selectionList.size()];
            selectionArgs = selectionList.toArray(selectionArgs);
            ContentValues values = new ContentValues();
            values.clear();
            values.put("num", unread.getNum());
            int result = db.update("unread", values, selection, selectionArgs);
            LogUtil.d(TAG,
                    "更新未读提醒[type=" + unread.getType() + "，id=" + unread.getId() + "，num=" + unread.getNum() + "]，结果="
                            + result);
        }
    }

    /**
     * 增加或更新未读消息提醒表(仅限新增和加一的情况)
     *
     * @param type
     * @param id
     */
    public void addOrUpdateUnreadByOne(int type, String id) {
        // With no row yet, inserts num 1. With exactly one row, a stored num of 3 becomes 4. Two
        // or more rows, possible when id is empty and several ids share the type, change nothing.
        Unread param = new Unread();
        param.setType(type);
        param.setId(id);
        // Goes through getInstance(), which also reopens db if an earlier call closed it.
        List<Unread> unreadList = getInstance().getUnreadList(param);
        if (ListUtils.isEmpty(unreadList)) {
            Unread unread = new Unread();
            unread.setType(type);
            if (!StringUtil.isEmpty(id)) {
                unread.setId(id);
            }
            unread.setNum(1);

            addUnread(unread);
        } else if (unreadList.size() == 1) {
            Unread unread = unreadList.get(0);
            unread.setNum(unread.getNum() + 1);

            updateUnread(unread);
        }
    }

    /**
     * 删除未读消息
     *
     * @param unreadArray 消息提醒类
     */
    public void deleteUnread(Unread... unreadArray) {
        // An empty id deletes every row of the type; elements with type 0 or less are skipped.
        if (unreadArray == null) {
            return;
        }

        for (Unread unread : unreadArray) {
            if (unread.getType() <= 0) {
                continue;
            }

            String selection = "type=?";
            List<String> selectionList = new ArrayList<String>();
            selectionList.add(String.valueOf(unread.getType()));
            if (!StringUtil.isEmpty(unread.getId())) {
                selection += " AND id=?";
                selectionList.add(unread.getId());
            }

            String[] selectionArgs = new String[selectionList.size()];
            selectionArgs = selectionList.toArray(selectionArgs);
            int result = db.delete("unread", selection, selectionArgs);
            LogUtil.d(TAG, "删除未读提醒[type=" + unread.getType() + "，id=" + unread.getId() + "]，结果=" + result);
        }
    }


    /**
     * 添加考试成绩列表项
     *
     * @param info
     */
    public void addScoreList(ScoreResult info) {
        // Inserts one exam entry, then closes the connection and sets db to null, so the next call
        // must start from getInstance.
        ContentValues values = new ContentValues();
        values.put("ID", info.getID());
        values.put("EXAMNAME", info.getEXAMNAME());
        values.put("EXAMTYPE", info.getEXAMTYPE());
        values.put("EXAMSEMESTER", info.getEXAMSEMESTER());
        values.put("EXAMDATE", info.getEXAMDATE());
        values.put("SCHOOLID", info.getSCHOOLID());
        values.put("CLASSID", info.getCLASSID());
        db.insert("score_list", null, values);
        db.close();
        db = null;
    }

    /**
     * 获取考试成绩列表
     *
     * @return
     */
    public List<ScoreResult> getScoreList() {
        // Returns every exam entry in table order, then closes the connection and sets db to null.
        List<ScoreResult> infos = new ArrayList<ScoreResult>();
        String sql = "select * from score_list";
        Cursor cursor = db.rawQuery(sql, null);
        ScoreResult info = null;
        while (cursor.moveToNext()) {

            info = new ScoreResult();
            info.setID(cursor.getString(cursor.getColumnIndex("ID")));
            info.setEXAMNAME(cursor.getString(cursor.getColumnIndex("EXAMNAME")));
            info.setEXAMTYPE(cursor.getString(cursor.getColumnIndex("EXAMTYPE")));
            info.setEXAMSEMESTER(cursor.getString(cursor.getColumnIndex("EXAMSEMESTER")));
            info.setEXAMDATE(cursor.getString(cursor.getColumnIndex("EXAMDATE")));
            info.setSCHOOLID(cursor.getString(cursor.getColumnIndex("SCHOOLID")));
            info.setCLASSID(cursor.getString(cursor.getColumnIndex("CLASSID")));
            infos.add(info);
        }
        cursor.close();
        db.close();
        db = null;
        return infos;
    }

    /**
     * 清空考试成绩列表
     */
    public void deleteScoreList() {
        // Clears score_list, then closes the connection and sets db to null.
        db.delete("score_list", null, null);
        db.close();
        db = null;
    }

}
