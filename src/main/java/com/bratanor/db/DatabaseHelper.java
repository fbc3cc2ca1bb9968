/*
 * Opens a separate SQLite file for each user and creates its tables from the statements in
 * DbConstant. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when VERSION
 * rises above the version stored in the file.
 */
package com.bratanor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratanor.data.StaticData;
import com.bratanor.util.StaticValue;
import com.bratanor.util.StringUtil;

/**
 * 本地数据库：每个用户一个文件，名为 StaticValue.DB_NAME + 用户id，表结构见 DbConstant
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes existing files run onUpgrade, which is how newly added tables reach
     * databases already on the device.
     */
    private static final int VERSION = 1;

    /**
     * @param dbName 用户id；为空时取当前登录用户的id
     */
    public DatabaseHelper(Context context, String dbName) {
        // An empty dbName falls back to the logged-in user's id, so StaticData must already hold
        // that id when this helper opens the file.
        super(context, StaticValue.DB_NAME
                + (StringUtil.isEmpty(dbName) ? StaticData.getInstance().getUserID() : dbName), null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CharSequence[] tables = {DbConstant.TABLE_USER, DbConstant.TABLE_GROUP, DbConstant.TABLE_GROUP_MEMBER,
                DbConstant.TABLE_MESSAGE, DbConstant.TABLE_CHAT_MESSAGE, DbConstant.TABLE_STATUS,
                DbConstant.TABLE_SCHOOL_VIEW, DbConstant.TABLE_CLASS_VIEW, DbConstant.TABLE_REWARD,
                DbConstant.TABLE_REWARD_COMMENT, DbConstant.TABLE_REWARD_ZANLS, DbConstant.TABLE_REMARK,
                DbConstant.TABLE_NOTICE, DbConstant.TABLE_NOTICE_SCHOOL, DbConstant.TABLE_COMMENT,
                DbConstant.TABLE_HOMEWORK, DbConstant.TABLE_QUESTION_DATA, DbConstant.TABLE_QUESTION_SUBJECT,
                DbConstant.TABLE_SCORE, DbConstant.TABLE_SCORE_P, DbConstant.TABLE_SCORE_SUBJECT,
                DbConstant.TABLE_SCORE_STU, DbConstant.TABLE_SCORE_DETAIL, DbConstant.TABLE_CHAT_BG,
                DbConstant.TABLE_SCORE_GRADE, DbConstant.TABLE_MODEL, DbConstant.TABLE_INCRE_MESSAGE,
                DbConstant.TABLE_ONLINE_ANSWER, DbConstant.TABLE_ATTENDANCE_ROLL, DbConstant.TABLE_ATTENDANCE_P_ROLL,
                DbConstant.TABLE_ATTENDANCE_TP_LEAVE, DbConstant.TABLE_NEW_FRIEND, DbConstant.TABLE_CONTACTS,
                DbConstant.TABLE_UNREAD, DbConstant.TABLE_SCORE_LIST};
        // Each constant is run as one statement, in array order. A new table needs its constant
        // added to this array, or neither new nor upgraded files will get it.
        for (CharSequence sql : tables) {
            db.execSQL(sql.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 建表语句都带 IF NOT EXISTS，只补建新增的表
        onCreate(db);
    }
}
