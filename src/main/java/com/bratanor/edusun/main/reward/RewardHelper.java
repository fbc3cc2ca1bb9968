/*
 * Sends reward-related requests to the server and turns the JSON replies into RewardInfo,
 * RewardCommentInfo and ZANLS objects. Each async method submits a task to a shared executor. That
 * task calls the matching blocking method, which builds a parameter map, calls HttpCon.GetJson
 * with a fixed service code and wraps the raw string in a ResponseBean. The bean is then handed to
 * the listener. getRewardInfoList also writes every parsed object to the local database. The
 * static pool and context are set only by the constructor, so getInstance must run before any
 * async or database-writing method.
 */
package com.bratanor.edusun.main.reward;

import android.content.Context;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.RewardCommentInfo;
import com.bratanor.edusun.model.RewardInfo;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.ZANLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏通知帮助类.
 */

public class RewardHelper {
    /**
     * Created on the first getInstance call; later calls return this object and ignore the context
     * they pass.
     */
    private static RewardHelper instance;
    /**
     * Used only by getRewardInfoList to open the database; it stays null until a RewardHelper has
     * been constructed.
     */
    private static Context mContext;
    /**
     * Taken from the app's HTTP factory; every async method submits to it, so calling one before
     * construction fails on a null executor.
     */
    private static Executor pool;

    /**
     * Overwrites both static fields every time it runs, so creating an instance directly replaces
     * the context that all static methods use.
     */
    public RewardHelper(Context context) {
        pool = EduSunApp.getInstance().mHttpFactory.getPool();
        mContext = context;
    }

    public static RewardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RewardHelper(context);
        }
        return instance;
    }

    /**
     * 异步删除打赏评论
     */
    public static void deleteRewardComment(final String cid, final RequestListener<ResponseBean> listener) {
        // The blocking request runs inside the pool task, and the listener is called from that
        // same task rather than from the caller's thread.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseBean bean = deleteRewardComment(cid);

                listener.onComplete(bean);
            }
        });
    }

    /**
     * Same pattern as deleteRewardComment; the reply string can be read with getSendRewardRET and
     * getSendRewardCommentInfo.
     */
    public static void sendRewardComment(final String rid, final String content, final String zid, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseBean bean = sendRewardComment(rid, content, zid);
                listener.onComplete(bean);
            }
        });
    }

    /**
     * Only the RID is sent, so the server decides whether this request likes or unlikes; the
     * reply's TYPE can be read with getRewardZANLType.
     */
    public static void isOrUnRewardZan(final String rid, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {

            @Override
            public void run() {
                ResponseBean bean = getRewardZan(rid);
                listener.onComplete(bean);
            }
        });
    }

    public static void getRewardCommentList(final String rid, final String mid, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseBean bean = getRewardComment(rid, mid);
                listener.onComplete(bean);
            }
        });
    }

    /**
     * pushIds is passed through unchanged as the single IDS parameter.
     */
    public static void getRewardInfoListPush(final String pushIds, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseBean bean = getRewardInfoPush(pushIds);
                listener.onComplete(bean);
            }
        });
    }

    public static void getRewardInfoListLocal(final String mid, final String uid, final String clsid, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseBean bean = getRewardInfoLocal(mid, uid, clsid);
                listener.onComplete(bean);
            }
        });
    }

    /**
     * 获取打赏数据根据条数分组
     */
    public static ResponseBean getRewardInfoLocal(String mid, String uid, String clsid) {
        // Sends a fixed IPG of "10" along with the caller's MID, UID and CLSID; HashMap accepts
        // null arguments as null values.
        Map<String, String> param = new HashMap<String, String>();
        param.put("MID", mid);
        param.put("IPG", "10");
        param.put("UID", uid);
        param.put("CLSID", clsid);
        String str;
        if (StaticData.getInstance().getRoleType().equals(6)) {
            str = HttpCon.GetJson(param, "EDU10701");
        } else {
            str = HttpCon.GetJson(param, "EDU10701");
        }
        // The bean wraps whatever string GetJson returned; no status is checked here.
        ResponseBean bean = new ResponseBean(str);

        return bean;
    }

    /**
     * 获取推送前的信息
     */
    public static ResponseBean getRewardInfoPush(String pushId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("IDS", pushId);
        String str = HttpCon.GetJson(param, "EDU10706");
        ResponseBean bean = new ResponseBean(str);
        return bean;
    }

    /**
     * 获取打赏评论信息
     */
    public static ResponseBean getRewardComment(String rid, String mid) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("RID", rid);
        param.put("MID", mid);
        // This request uses an IPG of "5", while the reward list request uses "10".
        param.put("IPG", "5");
        String str;
        if (StaticData.getInstance().getRoleType().equals(6)) {
            str = HttpCon.GetJson(param, "EDU10702");
        } else {
            str = HttpCon.GetJson(param, "EDU10702");
        }
        ResponseBean bean = new ResponseBean(str);
        return bean;
    }

    /**
     * 点赞或取消点赞
     */
    public static ResponseBean getRewardZan(String rId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("RID", rId);
        String str = HttpCon.GetJson(param, "EDU10703");
        ResponseBean bean = new ResponseBean(str);
        return bean;
    }

    /**
     * 发送打赏评论
     */
    public static ResponseBean sendRewardComment(String rid, String content, String zid) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("RID", rid);
        param.put("CONTENT", content);
        param.put("ZID", zid);
        String str = HttpCon.GetJson(param, "EDU10704");
        ResponseBean bean = new ResponseBean(str);
        return bean;
    }

    /**
     * 删除打赏评论
     */
    public static ResponseBean deleteRewardComment(String cid) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("ID", cid);
        String str = HttpCon.GetJson(param, "EDU10705");
        ResponseBean bean = new ResponseBean(str);
        return bean;
    }

    /**
     * 获取打赏请求数据
     */
    public static List<RewardInfo> getRewardInfoList(String json) throws JSONException {
        // Each array element becomes one RewardInfo. Its ZLIST and PLIST arrays must be present,
        // because getJSONArray throws JSONException otherwise. An empty array gives an empty list.
        List<RewardInfo> mRewardInfos = new ArrayList<RewardInfo>();

        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            RewardInfo mRewardInfo = new RewardInfo();
            ArrayList<ZANLS> mZanls = new ArrayList<ZANLS>();
            ArrayList<RewardCommentInfo> mRCommentInfos = new ArrayList<RewardCommentInfo>();

            JSONObject jsonObj = jsonArray.getJSONObject(i);
            // ID and CLSID are read first because every nested like and comment is tagged with the
            // same reward id and class id before it is stored.
            String rId = jsonObj.getString("RID");
            String rewardId = jsonObj.getString("ID");
            String classId = jsonObj.getString("CLSID");
            mRewardInfo.setREWARDID(rewardId);
            mRewardInfo.setRIDS(rId);
            mRewardInfo.setCLSID(classId);
            mRewardInfo.setCONTENT(jsonObj.getString("CONTENT"));
            mRewardInfo.setRNAME(jsonObj.getString("RNAME"));
            mRewardInfo.setRHEADURL(jsonObj.getString("RHEADURL"));
            mRewardInfo.setCID(jsonObj.getString("CID"));
            mRewardInfo.setCNAME(jsonObj.getString("CNAME"));
            mRewardInfo.setCHEADURL(jsonObj.getString("CHEADURL"));
            // getInt throws JSONException when TYPE-like counters such as TMTYPE, ZCOUNT or PCOUNT
            // are missing or not numeric, which aborts the whole parse.
            mRewardInfo.setTMTYPE(jsonObj.getInt("TMTYPE"));
            mRewardInfo.setCREATETIME(jsonObj.getString("CREATETIME"));
            mRewardInfo.setZCOUNT(jsonObj.getInt("ZCOUNT"));
            mRewardInfo.setPCOUNT(jsonObj.getInt("PCOUNT"));

            JSONArray ZANArray = jsonObj.getJSONArray("ZLIST");
            if (ZANArray.length() > 0) {
                for (int z = 0; z < ZANArray.length(); z++) {
                    ZANLS zanls = new ZANLS();
                    JSONObject ZANObj = ZANArray.getJSONObject(z);
                    zanls.setUserId(ZANObj.getString("UID"));
                    zanls.setName(ZANObj.getString("NAME"));
                    zanls.setRewardId(rewardId);
                    zanls.setClassId(classId);
                    mZanls.add(zanls);
                    // Each like is written to the database as soon as it is parsed, before its
                    // parent. If a later field throws, the rows already written stay stored while
                    // the method exits with the exception.
                    DbUtil.getDatabase(mContext, "").addRewardZANLSInfo(zanls);
                }
            }
            mRewardInfo.setZanls(mZanls);

            JSONArray RCOMArray = jsonObj.getJSONArray("PLIST");
            if (RCOMArray.length() > 0) {
                for (int r = 0; r < RCOMArray.length(); r++) {
                    RewardCommentInfo mRCommentInfo = new RewardCommentInfo();
                    JSONObject RCOMObj = RCOMArray.getJSONObject(r);
                    mRCommentInfo.setID(RCOMObj.getString("ID"));
                    mRCommentInfo.setCONTENT(RCOMObj.getString("CONTENT"));
                    mRCommentInfo.setPID(RCOMObj.getString("PID"));
                    mRCommentInfo.setPNAME(RCOMObj.getString("PNAME"));
                    mRCommentInfo.setPHEADURL(RCOMObj.getString("PHEADURL"));
                    mRCommentInfo.setZID(RCOMObj.getString("ZID"));
                    mRCommentInfo.setZNAME(RCOMObj.getString("ZNAME"));
                    mRCommentInfo.setZHEADURL(RCOMObj.getString("ZHEADURL"));
                    mRCommentInfo.setCREATETIME(RCOMObj.getString("CREATETIME"));
                    mRCommentInfo.setREWARDID(rewardId);
                    mRCommentInfo.setCLSID(classId);
                    mRCommentInfos.add(mRCommentInfo);
                    // Comments are stored one by one in the same way as likes, carrying the
                    // parent's REWARDID and CLSID.
                    DbUtil.getDatabase(mContext, "").addRewardCommentInfo(mRCommentInfo);
                }
            }
            mRewardInfo.setRewardCommentInfo(mRCommentInfos);

            mRewardInfos.add(mRewardInfo);
            // The RewardInfo is stored only after both child lists are attached, so the stored
            // object carries its likes and comments.
            DbUtil.getDatabase(mContext, "").addRewardInfo(mRewardInfo);
        }
        return mRewardInfos;
    }

    /**
     * 获取打赏评论数据
     */
    public static List<RewardCommentInfo> getRewardCommentInfoList(String json) throws JSONException {
        // Unlike getRewardInfoList, this sets no REWARDID or CLSID and writes nothing to the
        // database.
        List<RewardCommentInfo> mRewardCommentInfos = new ArrayList<RewardCommentInfo>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            RewardCommentInfo mRewardCommentInfo = new RewardCommentInfo();
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            mRewardCommentInfo.setID(jsonObj.getString("ID"));
            mRewardCommentInfo.setCONTENT(jsonObj.getString("CONTENT"));
            mRewardCommentInfo.setPID(jsonObj.getString("PID"));
            mRewardCommentInfo.setPNAME(jsonObj.getString("PNAME"));
            mRewardCommentInfo.setPHEADURL(jsonObj.getString("PHEADURL"));
            mRewardCommentInfo.setZID(jsonObj.getString("ZID"));
            mRewardCommentInfo.setZNAME(jsonObj.getString("ZNAME"));
            mRewardCommentInfo.setZHEADURL(jsonObj.getString("ZHEADURL"));
            mRewardCommentInfo.setCREATETIME(jsonObj.getString("CREATETIME"));
            mRewardCommentInfos.add(mRewardCommentInfo);
        }
        return mRewardCommentInfos;
    }

    /**
     * 获取发送评论后接受到的评论信息
     */
    public static RewardCommentInfo getSendRewardCommentInfo(String json) throws JSONException {
        RewardCommentInfo mRewardCommentInfo = null;
        // An empty string, "[]", "0" or "2" counts as no comment data and gives null without
        // parsing. For example, "2" returns null, while an object missing RET throws
        // JSONException.
        if (!StringUtil.isEmpty(json) && !"[]".equals(json) && !"0".equals(json) && !"2".equals(json)) {

            JSONObject jsonObj = new JSONObject(json);
            mRewardCommentInfo = new RewardCommentInfo();
            // RET is read as an int here, whereas getSendRewardRET reads the same key as a string.
            mRewardCommentInfo.setRET(jsonObj.getInt("RET"));
            mRewardCommentInfo.setID(jsonObj.getString("ID"));
            mRewardCommentInfo.setCONTENT(jsonObj.getString("CONTENT"));
            mRewardCommentInfo.setPHEADURL(jsonObj.getString("PHEADURL"));
            mRewardCommentInfo.setPID(jsonObj.getString("PID"));
            mRewardCommentInfo.setPNAME(jsonObj.getString("PNAME"));
            mRewardCommentInfo.setZID(jsonObj.getString("ZID"));
            mRewardCommentInfo.setZNAME(jsonObj.getString("ZNAME"));
            mRewardCommentInfo.setZHEADURL(jsonObj.getString("ZHEADURL"));
            mRewardCommentInfo.setCREATETIME(jsonObj.getString("CREATETIME"));
        }

        return mRewardCommentInfo;
    }

    /**
     * 获取发送评论状态
     */
    public static String getSendRewardRET(String json) throws JSONException {
        // The same four reply values give "1". For example, "0" returns "1", and {"RET":3} returns
        // "3" because getString turns the number into text.
        if (!StringUtil.isEmpty(json) && !"[]".equals(json) && !"0".equals(json) && !"2".equals(json)) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString("RET");
        } else {
            return "1";
        }
    }

    /**
     * 获取当前点赞状态
     */
    public static int getRewardZANLType(String json) throws JSONException {
        // Throws JSONException if the reply is not a JSON object or has no TYPE field.
        JSONObject jsonObj = new JSONObject(json);
        return jsonObj.getInt("TYPE");
    }

    /**
     * 赞了老师信息
     */
    public static ZANLS getRewardZANLInfo(String json) throws JSONException {
        ZANLS zanls = new ZANLS();
        JSONObject jsonObj = new JSONObject(json);
        // The class id comes from the global StaticData rather than the JSON, and no reward id is
        // set, unlike the likes built in getRewardInfoList.
        zanls.setClassId(StaticData.getInstance().getClassid());
        zanls.setUserId(jsonObj.getString("UID"));
        zanls.setName(jsonObj.getString("NAME"));
        return zanls;
    }

    /**
     * 获取打赏评论信息
     */
    public static RewardCommentInfo getRewardCommentInfo(String json) throws JSONException {
        RewardCommentInfo mRewardCommentInfo = null;
        JSONArray jsonArray = new JSONArray(json);
        // Each pass replaces the previous object, so the result is the last element of the array.
        // An empty array "[]" returns null. PHEADURL and ZHEADURL are not read here.
        for (int i = 0; i < jsonArray.length(); i++) {
            mRewardCommentInfo = new RewardCommentInfo();
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            mRewardCommentInfo.setID(jsonObj.getString("ID"));
            mRewardCommentInfo.setCONTENT(jsonObj.getString("CONTENT"));
            mRewardCommentInfo.setPID(jsonObj.getString("PID"));
            mRewardCommentInfo.setPNAME(jsonObj.getString("PNAME"));
            mRewardCommentInfo.setZID(jsonObj.getString("ZID"));
            mRewardCommentInfo.setZNAME(jsonObj.getString("ZNAME"));
            mRewardCommentInfo.setCREATETIME(jsonObj.getString("CREATETIME"));
        }
        return mRewardCommentInfo;
    }

}
