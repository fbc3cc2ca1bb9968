/*
 * Decides in the background whether cached news for one source can be shown, and hands the answer
 * and any cached items to a callback on the UI thread. doInBackground maps the source code to an
 * unread type and checks the unread table through DbUtil. If any unread record exists, it skips
 * the cache so the caller fetches fresh data; otherwise getLocalMomentsDatas parses the helper's
 * stored JSON into the shared list. onPostExecute passes the result and that list to the callback.
 * A source other than "0", "1" or "2" yields false with an empty list.
 */
package com.bratanor.edusun.friendlist.util;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.friendlist.model.SchoolNews;
import com.bratanor.edusun.model.Unread;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:加载本地数据
 * @ClassName: SchoolNewsLoaclDataTask
 */
public class SchoolNewsLoaclDataTask extends AsyncTask<SchoolNewsDataHelper,Void,Boolean> {

    /**
     * Filled on the background thread by getLocalMomentsDatas and read in onPostExecute; it stays
     * empty whenever the result is false.
     */
    private List<SchoolNews> list;

    public interface SchoolNewsDataCallBack{
        /**
         * hasLocalData is true only when list holds at least one cached item.
         */
        void onResult(boolean hasLocalData,List<SchoolNews> list);
    }

    private String source;
    private SchoolNewsDataCallBack callBack;

    /**
     * callBack may be null, in which case the result is simply dropped.
     */
    public SchoolNewsLoaclDataTask(String source,SchoolNewsDataCallBack callBack){
        super();
        this.source=source;
        this.list=new ArrayList<>();
        this.callBack=callBack;
    }

    @Override
    protected Boolean doInBackground(SchoolNewsDataHelper... params) {
        // Only the first helper is used, so execute must be given at least one or this throws
        // ArrayIndexOutOfBoundsException.
        SchoolNewsDataHelper helper=params[0];
        boolean isLoadFromLocal=false;
        // Unread records take precedence over the cache: for source "2", any unread row of type
        // 30002 returns false without reading the cache.
        if("2".equals(source)){
            if(getUnReadWithOutAboutMe(30002)){
                isLoadFromLocal=false;
                Log.i("LoaclDataTask","学校风采有新动态");
            }else {
                if (getLocalMomentsDatas(helper)) {
                    isLoadFromLocal = true;
                    Log.i("LoaclDataTask","学校风采缓存");
                } else{
                    isLoadFromLocal = false;
                    Log.i("LoaclDataTask","学校风采没有缓存" );
                }
            }
        }else if("0".equals(source)){
            if(getUnReadWithOutAboutMe(40000)){
                isLoadFromLocal=false;
                Log.i("LoaclDataTask","教育宝典有新动态");
            }else {
                if (getLocalMomentsDatas(helper)) {
                    isLoadFromLocal = true;
                    Log.i("LoaclDataTask","教育宝典有缓存");
                }else{
                    isLoadFromLocal = false;
                    Log.i("LoaclDataTask","教育宝典没缓存" );
                }
            }
        }else if("1".equals(source)){
            if(getUnReadWithOutAboutMe(40001)){
                isLoadFromLocal=false;
                Log.i("LoaclDataTask","教育资讯有新动态");
            }else {
                if (getLocalMomentsDatas(helper)) {
                    isLoadFromLocal = true;
                    Log.i("LoaclDataTask","教育资讯有缓存");
                }else{
                    isLoadFromLocal = false;
                    Log.i("LoaclDataTask","教育资讯没缓存" );
                }
            }
        }
        // The 200 ms pause happens only on the cache path and delays the callback by that much.
        if (isLoadFromLocal) {
            SystemClock.sleep(200);
        }
        // 返回false表示没有使用本地数据
        return isLoadFromLocal;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callBack!=null){
            callBack.onResult(result,list);
        }
    }

    /**
     * 本地动态
     */
    public boolean getLocalMomentsDatas(SchoolNewsDataHelper helper) {
        String newsJson = helper.getMyNewsData(source);
        boolean hasLocalData=false;
        List<SchoolNews> localList= JsonUtil.getSchoolNews(newsJson);
        // A null or empty parse result leaves list untouched and reports false.
        if (localList!=null&&localList.size()>0){
            // Clearing first keeps repeated calls from duplicating items.
            list.clear();
            list.addAll(localList);
            hasLocalData=true;
        }
        return hasLocalData;
    }

    /**
     * 判断是否有未读
     */
    public  boolean getUnReadWithOutAboutMe(int type){
        Unread param = new Unread(type);
        List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
        // Any returned row counts as unread, and a null list is treated as none.
        if(unreadList!=null&&unreadList.size()>0){
            return true;
        }
        return false;
    }
}
