/*
 * Shows a paged, pull-to-refresh list of homework items, each with text, an optional voice clip,
 * images and a sign button, and lets the user filter it by course. On start the list comes from
 * the local database cache unless unread entries of the given type exist; otherwise it comes from
 * an asynchronous request. The request listener updates the shared homeWork list on the UI thread
 * and then posts a numbered message to handler. The flags isLoadMore, isRefresh and
 * isSelectCourse, checked in that order, decide which message is posted, and the matching handler
 * case clears its flag. Course names reach the popup list through GetCourse, which is given the
 * same handler, and signing runs through handler cases 6 and 5 around sendConfirmInf.
 */
package com.bratanor.edusun.main.work;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.HomeWork;
import com.bratanor.edusun.model.HomeWorkFileList;
import com.bratanor.edusun.model.Unread;
import com.bratanor.edusun.publicmodule.ImageGridViewAdapter;
import com.bratanor.edusun.publicmodule.VoiceFileDown;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.CustomToast;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.VoiceProcess;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HomeworkPActivity.class.getSimpleName();

    private Button btn_back, btn_course;
    private PullToRefreshListView pullDownView;
    private ListView listView, subListView;
    private TextView emptyView;
    private PHomeWorkAdapter adapter;
    private HttpFactory mHttpFactory;
    /**
     * Single backing list shared by reference with PHomeWorkAdapter, so changes made here show up
     * once the adapter is notified.
     */
    private List<HomeWork> homeWork = null;
    private String returnMsg = "";
    /**
     * Mode flags set just before a request; onResult reads them to choose the handler message,
     * with isLoadMore taking precedence over isRefresh and isRefresh over isSelectCourse.
     */
    private boolean isRefresh = false, isLoadMore = false, isSelectCourse = false;
    private LoadingDialog mLoadingDialog = null;
    private VoiceProcess voice = null;
    private String[] courseName = null;
    /**
     * While this holds "全部", requests carry no SBNA filter and a non-empty first page replaces the
     * database cache; any other value filters by that course and leaves the cache alone.
     */
    private String select_course = "全部";
    /**
     * Set when pending unread entries were found and removed; loadData consumes it to skip the
     * cache once and fetch from the server.
     */
    private boolean isNewPush = false;

    private GetCourse getCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_p);
        // Looks up unread records built with this type code and deletes them, so the next loadData
        // goes to the network instead of showing stale cached rows.
        Unread[] param = new Unread[]{new Unread(20000)};
        List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
        if (!ListUtils.isEmpty(unreadList)) {
            isNewPush = true;
            DbUtil.getInstance().deleteUnread(param);
        }
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        homeWork = new ArrayList<HomeWork>();
        voice = new VoiceProcess(this);
        initUI();
        // loadData runs after initUI because it may write into emptyView and adapter, which initUI
        // creates.
        loadData();
        courseName = new String[]{};
        // GetCourse receives the activity's handler, and case 3 of that handler reads its result
        // through getCourse.getCourse().
        getCourse = new GetCourse(this, handler);
        getCourse.StudentCourse();
    }

    private void initUI() {
        emptyView = (TextView) findViewById(R.id.emptyView);
        btn_back = (Button) findViewById(R.id.homework_p_btn_back);
        btn_course = (Button) findViewById(R.id.homework_p_btn_course);
        subListView = (ListView) findViewById(R.id.listview);
        btn_back.setOnClickListener(this);
        btn_course.setOnClickListener(this);

        pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
        pullDownView.setPullRefreshEnabled(true);
        pullDownView.setScrollLoadEnabled(true);

        listView = pullDownView.getRefreshableView();
        listView.setDivider(null);
        // The divider drawable is cleared, and only the spacing height is set from half a dip
        // converted to pixels.
        listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setScrollBarStyle(0);
        // The adapter wraps the same homeWork list that the requests fill.
        adapter = new PHomeWorkAdapter(this, homeWork);
        listView.setAdapter(adapter);

        pullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Repeats the unread check from onCreate so that new records are cleared on each
                // manual refresh.
                Unread[] param = new Unread[]{new Unread(20000)};
                List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
                if (!ListUtils.isEmpty(unreadList)) {
                    isNewPush = true;
                    DbUtil.getInstance().deleteUnread(param);
                }
                String text = DateUtil.getSystemDate("MM-dd HH:mm");
                pullDownView.setLastUpdatedLabel(text);
                // Stops any clip that is playing before the rows are rebound, resetting its icon
                // to the idle drawable.
                if (voice != null && voice.isPlay()) {
                    voice.stopRecord(R.drawable.icon_play_select);
                }
                isRefresh = true;
                // A refresh always sends DATAID "0"; getHomeWork adds DATAID only when the list
                // already has items.
                getHomeWork("0");
            }

            @SuppressWarnings("static-access")
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded there is no last ID to page from, so the pull-up spinner is
                // closed at once without a request.
                if (homeWork.size() < 1) {
                    pullDownView.onPullUpRefreshComplete();
                } else {
                    // The HID of the last row is sent as DATAID to ask for the next page after it.
                    String mid = homeWork.get(homeWork.size() - 1).getHID();
                    isLoadMore = true;
                    getHomeWork(mid);
                }
            }
        });
    }

    /**
     * Builds the popup course list with "全部" at index 0 and the real courses shifted down by one.
     * For example, ["语文","数学"] becomes ["全部","语文","数学"]. An empty result leaves courseName empty
     * and sets no adapter or click listener.
     */
    private void sortCourse() {
        String[] Name= getCourse.getCourse();
        courseName =null;
        if (Name.length == 0) {
            courseName =new String[]{};
        } else {
            // One extra slot is needed for the leading "全部" entry.
            courseName = new String[Name.length+1];
            for (int i = 0; i < Name.length; i++) {
                if (i == 0) {
                    courseName[i] = "全部";
                }
                // Every course goes one index higher than its source so that slot 0 stays
                // reserved.
                courseName[i+1] = Name[i];
            }
            subListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, courseName) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    textView.setTextColor(0xff333333);
                    textView.setTextSize(18);
                    return textView;
                }
            });
            subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Picking a course hides the popup, stores the filter and fetches page one in
                    // course-select mode, which the handler finishes in case 13.
                    subListView.setVisibility(View.INVISIBLE);
                    select_course = arg0.getAdapter().getItem(arg2).toString();
                    isSelectCourse = true;
                    getHomeWork("0");
                }
            });
        }
    }

    /**
     * Fills homeWork from the database cache when possible; if the cache is empty, fails or
     * isNewPush is set, it requests the first page from the server instead, and the handler shows
     * the result in case 0.
     */
    private void loadData() {
        List<HomeWork> homeWorks = null;
        if (!isNewPush) {
            try {
                homeWorks = DbUtil.getDatabase(this, "").getHomeWorks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Consumes the flag so that only one load after a push skips the cache.
            isNewPush = false;
        }
        // A null result covers both a skipped cache read and a read that threw.
        if (homeWorks == null || homeWorks.isEmpty()) {
            getHomeWork("0");
        } else {
            emptyView.setVisibility(View.GONE);
            homeWork.clear();
            homeWork.addAll(homeWorks);
            adapter.notifyNewDataChange(homeWork);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homework_p_btn_back:
                // Closes any open custom toast before the activity finishes.
                CustomToast.ToastClose();
                finish();
                break;
            case R.id.homework_p_btn_course:
                // Goes through the handler so that the popup toggle shares case 12 with any other
                // sender.
                handler.sendEmptyMessage(12);
                break;
        }
    }

    /**
     * Runs on the main thread and applies results posted by the request listeners, GetCourse and
     * the sign buttons, keyed by msg.what.
     */
    Handler handler = new Handler() {
        // Hold the row index and homework ID of the latest sign request, written in case 6 and
        // read back when its reply arrives in case 5.
        int position;
        String hid = "";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 首次加载
                    // Dismisses the loading dialog only if it is showing.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // Binds a new adapter over homeWork, then shows the no-data toast only when
                    // returnMsg is empty and the reply had no items (arg1 0).
                    adapter = new PHomeWorkAdapter(HomeworkPActivity.this, homeWork);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (toast()) {
                        if (msg.arg1 == 0) {
                            CustomToast.showToast(HomeworkPActivity.this, R.string.no_data, Toast.LENGTH_SHORT);
                        }
                    }
                    setNoDataView();
                    break;
                case 1:// 刷新
                    // Refresh result: rebinds, closes the pull-down header, clears isRefresh and
                    // updates the empty view.
                    adapter.notifyNewDataChange(homeWork);
                    pullDownView.onPullDownRefreshComplete();
                    isRefresh = false;
                    if (toast()) {
                        CustomToast.showToast(HomeworkPActivity.this, "刷新完成", Toast.LENGTH_SHORT);
                    }
                    setNoDataView();
                    break;
                case 2:// 加载更多
                    // obj tells whether the page added rows; arg1 is 0 when the reply was
                    // successful but empty or could not be parsed.
                    if ((Boolean) msg.obj) {
                        adapter.notifyNewDataChange(homeWork);
                    } else {
                        Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT).show();
                    }
                    pullDownView.onPullUpRefreshComplete();
                    isLoadMore = false;
                    if (toast()) {
                        if (msg.arg1 == 0) {
                            CustomToast.showToast(HomeworkPActivity.this, "没有更多", Toast.LENGTH_SHORT);
                        } else {
                            CustomToast.showToast(HomeworkPActivity.this, "加载更多完成", Toast.LENGTH_SHORT);
                        }
                    }
                    setNoDataView();
                    break;
                case 3://获取课程
                    // A non-empty obj is shown to the user as a message; an empty one means the
                    // course names are ready to be read.
                    String m = msg.obj.toString();
                    if (!"".equals(m)) {
                        CustomToast.showToast(HomeworkPActivity.this, m, Toast.LENGTH_SHORT);
                    } else {
                        sortCourse();
                    }
                    break;
                case 5:
                    // Reply from sendConfirmInf. On success, the stored row is marked signed in
                    // memory and in the database by its ID, so it shows "已签" after a rebind or a
                    // later cache load.
                    boolean isSure = (boolean) msg.obj;
                    if (isSure) {
                        homeWork.get(position).setisSign("1");
                        adapter.notifyDataSetChanged();
                        DbUtil.getDatabase(HomeworkPActivity.this, "").updateHomeWork(hid);
                        CustomToast.showToast(HomeworkPActivity.this, "签字成功", Toast.LENGTH_SHORT);
                    } else {
                        CustomToast.showToast(HomeworkPActivity.this, "签字失败", Toast.LENGTH_SHORT);
                    }
                    break;
                case 6:
                    // Saves the row and ID from the sign button before sending, because the reply
                    // message carries only a boolean.
                    position = msg.arg1;
                    hid = (String) msg.obj;
                    sendConfirmInf(hid);
                    break;
                case 11:
                    // Stops playback and reloads, which reads the cache unless isNewPush is set;
                    // any exception is swallowed.
                    try {
                        if (voice != null) {
                            voice.stopRecord(R.drawable.icon_play_select);
                        }
                        loadData();
                    } catch (Exception e) {
                    }
                    break;
                case 12:
                    // Toggles the course popup between visible and invisible.
                    if (subListView.getVisibility() == View.VISIBLE) {
                        subListView.setVisibility(View.INVISIBLE);
                    } else {
                        subListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 13:
                    // End of a course-filter load: rebinds and clears isSelectCourse so the next
                    // plain load goes back to case 0.
                    adapter.notifyNewDataChange(homeWork);
                    isSelectCourse = false;
                    setNoDataView();
                    break;
            }
        }
    };

    ///获取信息
    @SuppressWarnings("static-access")
    private void getHomeWork(String mID) {
        // Requests one page of homework items. The listener replaces or extends homeWork, keeps
        // the cache in step only for unfiltered first pages, and posts the result to handler.
        Map<String, String> param = new HashMap<String, String>();
        // DATAID is omitted while the list is empty, even when mID is a real ID.
        if (homeWork != null && !homeWork.isEmpty()) {
            param.put("DATAID", mID);
        }
        param.put("SCHID", StaticData.getInstance().getScID());
        // Page size of five rows per request.
        param.put("PSIZE", "5");
        param.put("SDTP", "0");
        // The course name is sent only when a specific course is chosen.
        if (!"全部".equals(select_course)) {
            param.put("SBNA", select_course);
        }
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            public void onStart() {
            }

            @Override
            public void onComplete(final ResponseBean bean) {
                // The list is shared with the adapter, so the reply is handled on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onResult(bean);
                    }
                });
            }

            private void onResult(ResponseBean bean) {
                boolean cf = true;
                List<HomeWork> newHWlist = null;
                // Success is detected by finding the quoted marker past index 0 in ret; anything
                // else leaves newHWlist null while cf stays true.
                if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                    newHWlist = resolveToListByGsonHomeWork(bean.success);
                    if (newHWlist != null && !newHWlist.isEmpty()) {
                        // Load-more appends after the current rows, and any other mode replaces
                        // them.
                        if (isLoadMore) {
                            homeWork.addAll(newHWlist);
                        } else {
                            // Filtered results replace the list but are not written to the cache.
                            if (isSelectCourse || !"全部".equals(select_course)) {
                                homeWork.clear();
                                homeWork.addAll(newHWlist);
                            } else {
                                // An unfiltered first page replaces the list and rewrites the
                                // cache: old rows are deleted, then each new row is added in list
                                // order.
                                homeWork.clear();
                                homeWork.addAll(newHWlist);
                                DbUtil.getDatabase(HomeworkPActivity.this, "").deleteHomework(null);
                                for (int i = 0; i < homeWork.size(); i++) {
                                    DbUtil.getDatabase(HomeworkPActivity.this, "").addHomework(homeWork.get(i));
                                }
                            }
                        }
                    } else {
                        // An empty page or a parse failure sets cf false; in course-select mode
                        // the list is also cleared so the view shows no rows for that course.
                        cf = false;
                        if (isSelectCourse && !isLoadMore) {
                            homeWork.clear();
                        }
                    }
                }
                // For example, a load-more reply with two items posts what 2, arg1 1 and obj true,
                // while an empty one posts arg1 0 and obj false.
                if (isLoadMore) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = cf ? 1 : 0;
                    msg.obj = newHWlist != null && !newHWlist.isEmpty();
                    handler.sendMessage(msg);
                } else if (isRefresh) {
                    handler.sendEmptyMessage(1);
                } else if (isSelectCourse) {
                    handler.sendEmptyMessage(13);
                } else {
                    // Plain first load: arg1 0 lets case 0 show the no-data toast.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = cf ? 1 : 0;
                    handler.sendMessage(msg);
                }
            }
        };
        // The reply arrives in onComplete, which hands it to onResult on the UI thread.
        mHttpFactory.getHomeWorkHelper().asyncGetHomeWorkTList(mHttpFactory.getPool(), param, listener);
    }

    private void setNoDataView() {
        // Shows emptyView when there are no rows and hides it otherwise.
        if (homeWork == null || homeWork.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when returnMsg is empty, so callers may show their own toast; otherwise it
     * shows returnMsg itself and returns false.
     */
    private boolean toast() {
        boolean z = false;
        if (!returnMsg.equals("")) {
            CustomToast.showToast(this, returnMsg, Toast.LENGTH_SHORT);
        } else {
            z = true;
        }
        return z;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops public-module playback when the activity is paused.
        if (voice != null)
            voice.stopPublicModuleVoice();
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog and the voice player and clears both fields, which lets the null
        // checks elsewhere skip them afterwards.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (voice != null) {
            voice.releaseRecord();
            voice = null;
        }
        super.onDestroy();
    }

    /**
     * Turns the server's JSON array into HomeWork objects. Strings of four characters or fewer,
     * such as "[]", give null. Any missing key or malformed entry makes getString or the parser
     * throw, and then the whole result is null rather than a partial list.
     */
    private List<HomeWork> resolveToListByGsonHomeWork(String json) {
        List<HomeWork> list = null;
        if (json != null && json.length() > 4) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                list = new ArrayList<HomeWork>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HomeWork info = new HomeWork();
                    info.setHID(jsonObject.getString("id"));
                    info.setHType(jsonObject.getString("sendType"));
                    info.setHcontent(jsonObject.getString("content"));
                    info.setHisParentSign(jsonObject.getString("isParentSign"));
                    info.setHsendTime(jsonObject.getString("sendTime"));
                    info.setHremark(jsonObject.getString("remark"));
                    info.setHteaName(jsonObject.getString("teaName"));
                    info.setHtitle(jsonObject.getString("title"));
                    info.setHdetailList(jsonObject.getString("detailList"));
                    info.setHfileList(jsonObject.getString("fileList"));
                    // isSign is read only when isParentSign is "1", so other items keep whatever
                    // default HomeWork has.
                    if ("1".equals(jsonObject.getString("isParentSign"))) {
                        info.setisSign(jsonObject.getString("isSign"));
                    }
                    // Builds the parsed file and detail lists from the raw strings set just above,
                    // which the adapter later reads through getfileListMap.
                    info.setfileListMap();
                    info.setdetailListMap();
                    info.setClid("");
                    list.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /**
     * Sends a sign confirmation for one homework ID and posts the outcome to handler as message 5
     * with a boolean in obj.
     */
    private void sendConfirmInf(String Hid) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("MSGID", Hid);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                Message msg = handler.obtainMessage();
                msg.what = 5;
                // Defaults to failure, so an unsuccessful ret or a JSONException also reports
                // "签字失败".
                msg.obj = false;
                if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(bean.success);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Only the first object that has a non-null STA decides the result;
                            // "0" means success, and the loop stops there.
                            if (!jsonObject.isNull("STA")) {
                                String SAT = jsonObject.getString("STA");
                                if ("0".equals(SAT)) {
                                    msg.obj = true;
                                } else {
                                    msg.obj = false;
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The message is sent from the listener's thread, and handler applies it on the
                // main thread.
                handler.sendMessage(msg);
            }
        };
        mHttpFactory.getHomeWorkHelper().asyncGetHomeWorkPSureList(mHttpFactory.getPool(), param, listener);
    }

    /**
     * 作业列表适配器
     */
    public class PHomeWorkAdapter extends BaseAdapter {
        /**
         * Usually the same list object as homeWork, set by both the constructor and
         * notifyNewDataChange.
         */
        private List<HomeWork> list;
        private Context mContext;
        /**
         * Scratch fields recomputed for each row in getView, so they hold only the last bound
         * row's paths.
         */
        private String[] photoPath = null;
        private String[] voicePath = null;
        /**
         * HID of the row whose voice clip was last tapped; "-1" until the first tap, so no row
         * matches at the start.
         */
        private String Pos = "-1";
        private ImageGridViewAdapter mTgvAdapter;

        public PHomeWorkAdapter(Context context, List<HomeWork> list) {
            mContext = context;
            this.list = list;
        }

        /**
         * Replaces the list reference before notifying, for callers that pass a different list.
         */
        public void notifyNewDataChange(List<HomeWork> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return (list != null && !list.isEmpty()) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHoler holder;
            // Standard holder reuse: views are looked up once and kept in the tag of the recycled
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_work_p_row, null);
                holder = new ViewHoler();
                holder.tv_title = (TextView) convertView.findViewById(R.id.homework_row_title);
                holder.iv_course = (ImageView) convertView.findViewById(R.id.homework_row_course);
                holder.tv_content = (TextView) convertView.findViewById(R.id.homework_row_content);
                holder.tv_date = (TextView) convertView.findViewById(R.id.homework_row_date);
                holder.iv_voice = (ImageView) convertView.findViewById(R.id.homework_row_voice);
                holder.gridView = (GridView) convertView.findViewById(R.id.homework_row_grid);
                holder.tv_object = (TextView) convertView.findViewById(R.id.homework_row_object);
                holder.tv_sure = (TextView) convertView.findViewById(R.id.homework_row_sure);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            final HomeWork hm = list.get(position);
            // The title is the remark with "作业" appended, or just "作业" when the remark is empty.
            String course = hm.getHremark();
            if ("".equals(course)) {
                course = "作业";
            } else {
                course = course + "作业";
            }
            holder.tv_title.setText(course);
            // Falls back to the raw send time when formatting gives an empty string.
            String dispData = AllUtill.getFormatTime(hm.getHsendTime());
            if (dispData.length() > 0) {
                holder.tv_date.setText(dispData);
            } else {
                holder.tv_date.setText(hm.getHsendTime());
            }
            String contentJson = hm.getHcontent();
            // Removes leading whitespace by cutting at the first non-whitespace character, so "
            // abc" becomes "abc"; an all-whitespace string stays unchanged because the loop never
            // breaks.
            for (int i = 0; i < contentJson.length(); i++) {
                char num = contentJson.charAt(i);
                if (!Character.isWhitespace(num)) {
                    contentJson = contentJson.substring(i, contentJson.length());
                    break;
                }
            }
            holder.tv_content.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, contentJson));
            holder.tv_object.setText("发送人：" + hm.getHteaName());
            List<HomeWorkFileList> fileList = hm.getfileListMap();
            String vPath = null, iPath = null;
            // Sorts attachments into comma-joined voice and image path strings; an entry with a
            // voice path counts only as voice, even if it also has an image path.
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).getVoicePath() != null) {
                    if (vPath == null) {
                        vPath = fileList.get(i).getVoicePath();
                    } else {
                        vPath += "," + fileList.get(i).getVoicePath();
                    }
                } else if (fileList.get(i).getImagePath() != null) {
                    if (iPath == null) {
                        iPath = fileList.get(i).getImagePath();
                    } else {
                        iPath += "," + fileList.get(i).getImagePath();
                    }
                }
            }
            // Splitting the joined string turns it back into one array entry per attachment.
            if (vPath != null) {
                voicePath = vPath.split(",");
            } else {
                voicePath = null;
            }

            if (voicePath != null && voicePath.length > 0) {
                holder.iv_voice.setVisibility(View.VISIBLE);
                // Starts downloading the voice files every time a row with audio is bound.
                VoiceFileDown.downFile(voicePath);
            } else {
                holder.iv_voice.setVisibility(View.GONE);
            }
            // Only the row whose HID matches Pos shows the playing animation, and only while voice
            // is playing; the animation is passed to voice so it can stop it later.
            if (hm.getHID().equals(Pos)) {
                if (voice.isPlay()) {
                    holder.iv_voice.setBackgroundResource(R.drawable.icon_paly_sound);
                    AnimationDrawable anim = (AnimationDrawable) holder.iv_voice.getBackground();
                    anim.start();
                    voice.setVoiceAnimation(anim);
                } else {
                    holder.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
                }
            } else {
                holder.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
            }
            final ViewHoler holer = holder;
            holder.iv_voice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Resets this row's icon to idle if something is already playing before the
                    // new play call.
                    if (voice != null) {
                        if (voice.isPlay()) {
                            holer.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
                        }
                    }
                    // Looks up the item again by the captured position and records its HID in Pos
                    // so later rebinds animate the right row.
                    HomeWork hm = list.get(position);
                    Pos = hm.getHID();
                    List<HomeWorkFileList> fileList = hm.getfileListMap();
                    String path = "";
                    for (int i = 0; i < fileList.size(); i++) {
                        if (fileList.get(i).getVoicePath() != null) {
                            path = fileList.get(i).getVoicePath();
                            break;
                        }
                    }
                    if (!"".equals(path)) {
                        // Only the first voice attachment is played, named by the text after the
                        // last "/"; for example "a/b/c.amr" gives "c.amr".
                        String VoiceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        voice.playPulbicModuleVoice(VoiceName, holer.iv_voice, R.drawable.icon_play_select, R.drawable.icon_paly_sound);
                    }
                }
            });

            if (iPath != null) {
                photoPath = iPath.split(",");
            } else {
                photoPath = null;
            }

            if (photoPath != null && photoPath.length > 0) {
                holder.gridView.setVisibility(View.VISIBLE);
                // A single image uses one column; two or more use three.
                if (photoPath.length == 1) {
                    holder.gridView.setNumColumns(1);
                } else {
                    holder.gridView.setNumColumns(3);
                }
                // A fresh grid adapter is built from the image paths on each bind.
                mTgvAdapter = new ImageGridViewAdapter(mContext, photoPath);
                holder.gridView.setAdapter(mTgvAdapter);
            } else {
                holder.gridView.setVisibility(View.GONE);
            }
            // An isParentSign of "0" hides the sign control but keeps its space; any other value
            // shows it.
            if ("0".equals(hm.getHisParentSign())) {
                holder.tv_sure.setVisibility(View.INVISIBLE);
            } else {
                LogUtil.e("ceshi", "前状态：：" + hm.getisSign());
                // Signed rows are grey with no click listener, so a recycled row cannot keep an
                // old listener.
                if ("1".equals(hm.getisSign())) {
                    holder.tv_sure.setTextColor(0xff999999);
                    holder.tv_sure.setText("已签");
                    holder.tv_sure.setOnClickListener(null);
                } else {
                    holder.tv_sure.setTextColor(Color.rgb(0x05, 0xbb, 0xe2));
                    holder.tv_sure.setText("签字");
                    holder.tv_sure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.e("ceshi", "后状态：：" + hm.getisSign());
                            // Checks isSign again at click time and sends message 6 with the bound
                            // position and HID, which starts the confirmation request.
                            if (!hm.getisSign().equals("1")) {
                                LogUtil.e("ceshi", "hah 后状态：：" + hm.getisSign());
                                Message msg = handler.obtainMessage();
                                msg.what = 6;
                                msg.arg1 = position;
                                msg.obj = hm.getHID();
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }

                holder.tv_sure.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Holds the row's child views between binds; iv_course is looked up but not filled in
         * getView.
         */
        class ViewHoler {
            TextView tv_title;
            ImageView iv_course;
            TextView tv_content;
            TextView tv_date;
            ImageView iv_voice;
            GridView gridView;
            TextView tv_object;
            TextView tv_sure;
        }
    }
}
