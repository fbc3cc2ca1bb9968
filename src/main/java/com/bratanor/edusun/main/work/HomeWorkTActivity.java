/*
 * Shows a teacher's homework list with pull-to-refresh and page-by-page loading, backed by a local
 * cache and a paged network request. On start and on each pull-down, pending unread records for
 * two codes are read and deleted; finding any makes the next loadData skip the cached rows and
 * fetch from the network. getHomeWork sends the request with a cursor ID, and onResult merges the
 * reply into the shared homeWork list on the UI thread according to the isLoadMore, isRefresh or
 * isSelectCourse flag. It then sends the handler a message code that ends the refresh state, shows
 * toasts and toggles the empty view. THomeWorkAdapter draws each item with text, voice playback,
 * photos and sign-in counts, and GridViewAdapter fills the panel of recipient names.
 */
package com.bratanor.edusun.main.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.HomeWork;
import com.bratanor.edusun.model.HomeWorkDetailList;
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
import com.bratanor.util.GetBonusHelper;
import com.bratanor.util.ListUtils;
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
import org.json.JSONObject;

/**
 * 老师端作业列表
 */
public class HomeWorkTActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "HomeWorkTActivity";

    private ListView listView; // List对象
    private THomeWorkAdapter adapter; // 作业ListView的Adapter对象

    private Button btn_back;
    private Button btn_edit;
    TextView emptyView;

    private HttpFactory mHttpFactory; // 网络请求工厂类对象

    private PullToRefreshListView pullDownView;// 下拉刷新
    /**
     * Single list instance handed to every adapter created here; cache loads and reply merges
     * change it in place and then notify the adapter.
     */
    private List<HomeWork> homeWork = null;// 记录所有数据
    /**
     * Read by toast(): when non-empty it is shown instead of the success toasts.
     */
    private String returnMsg = "";

    /**
     * Set before a pull-down request and cleared in handler case 1; onResult checks it after
     * isLoadMore when it picks message 1.
     */
    private boolean isRefresh = false;
    /**
     * Cleared in handler case 2; while set, a reply is appended to the list rather than replacing
     * it.
     */
    private boolean isLoadMore = false; // 用于标识是否是加载PULLUP更多
    /**
     * While set, and isLoadMore is not, a reply replaces the list without writing the cache and
     * goes to message 3, which clears the flag.
     */
    private boolean isSelectCourse = false;// 标识科目筛选
    private LoadingDialog mLoadingDialog = null; // 对话框
    /**
     * Shared with the adapter's rows: it plays a row's voice attachment and reports isPlay for the
     * icon state. It is stopped on pause and on pull-down, and released on destroy.
     */
    private VoiceProcess voice = null;
    /**
     * True when unread records were found and deleted; loadData uses it once to bypass the cached
     * rows, then clears it.
     */
    private boolean isNewPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_t);
        // Looks up unread records for the two codes and deletes any it finds so each is used only
        // once; finding one makes the first load go to the network instead of the cache.
        Unread u1 = new Unread(20000);
        Unread u2 = new Unread(20001);
        Unread[] uu = {u1, u2};
        List<Unread> last = DbUtil.getInstance().getUnreadList(uu);
        if (!ListUtils.isEmpty(last)) {
            isNewPush = true;
            DbUtil.getInstance().deleteUnread(uu);
        }
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        homeWork = new ArrayList<HomeWork>();
        voice = new VoiceProcess(HomeWorkTActivity.this);
        // initUI must run before loadData, because loadData writes to emptyView and to the adapter
        // that initUI creates.
        initUI();
        loadData();
    }

    /**
     * 初始化各个控件并且设置监听事件以及适配器
     */
    private void initUI() {

        emptyView = (TextView) findViewById(R.id.emptyView);
        btn_back = (Button) findViewById(R.id.homework_btn_back);
        btn_edit = (Button) findViewById(R.id.homework_btn_send);
        btn_back.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
        pullDownView.setPullRefreshEnabled(true);
        pullDownView.setScrollLoadEnabled(true);
        listView = pullDownView.getRefreshableView();
        // 设置 分割线透明 分割线的高度
        listView.setDivider(null);
        listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The adapter keeps a reference to homeWork itself, so later in-place changes appear after
        // a notify call.
        adapter = new THomeWorkAdapter(HomeWorkTActivity.this, homeWork);
        listView.setAdapter(adapter);

        // 设置上拉下拉事件的监听
        pullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Repeats the unread check from onCreate. This path fetches directly, so the flag
                // set here is read only by the next loadData call, for example from message 11.
                Unread u1 = new Unread(20000);
                Unread u2 = new Unread(20001);
                Unread[] uu = {u1, u2};
                List<Unread> last = DbUtil.getInstance().getUnreadList(uu);
                if (!ListUtils.isEmpty(last)) {
                    isNewPush = true;
                    DbUtil.getInstance().deleteUnread(uu);
                }

                String label = DateUtil.getSystemDate("MM-dd HH:mm");
                pullDownView.setLastUpdatedLabel(label);
                // Stops playback before reloading, so no clip keeps playing for a row that may be
                // replaced.
                if (null != voice && voice.isPlay()) {
                    voice.stopRecord(R.drawable.icon_play_select);
                }
                isRefresh = true;
                // "0" asks for the newest page when items exist; on an empty list the cursor is
                // not sent at all.
                getHomeWork("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no items there is no last ID to page from, so the pull-up state ends at
                // once without a request.
                if (homeWork.size() < 1) {
                    pullDownView.onPullUpRefreshComplete();
                } else {
                    // 以最后一条作业的ID加载下一页
                    String hid = homeWork.get(homeWork.size() - 1).getHID();
                    // Set before the request so onResult appends the page and routes the reply to
                    // message 2.
                    isLoadMore = true;
                    getHomeWork(hid);
                }
            }
        });
    }

    /**
     * 加载数据的方法 有新推送时从网络获取，否则优先读取本地数据
     */
    private void loadData() {
        // Stays null when a new push was seen, which forces the network branch below.
        List<HomeWork> homeWorks = null;
        if (!isNewPush) {
            try {
                homeWorks = DbUtil
                        .getDatabase(this, "")
                        .getHomeWorks();
            } catch (Exception e) {
                // A read failure is only logged; homeWorks stays null and the network branch runs.
                e.printStackTrace();
            }
        } else {
            // The push flag is cleared after it has caused one network load.
            isNewPush = false;
        }
        if (homeWorks != null && !homeWorks.isEmpty()) {
            Log.i(TAG, "本地");
            emptyView.setVisibility(View.GONE);
            homeWork.clear();
            homeWork.addAll(homeWorks);
            // A cache hit sends no request here; the network is reached later by pull-down,
            // pull-up or a successful return from another screen.
            adapter.notifyNewDataChange(homeWork);

        } else {
            Log.i(TAG, "网络");

            // No flag is set, so the reply replaces the list, rewrites the cache and arrives as
            // message 0.
            getHomeWork("0");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homework_btn_back:
                finish();
                break;
            case R.id.homework_btn_send:
                // onActivityResult does not check request code 1; any RESULT_OK return triggers a
                // reload.
                Intent newhomework = new Intent(HomeWorkTActivity.this,
                        NewHomeworkActivity.class);
                startActivityForResult(newhomework, 1);
                break;

            default:
                break;
        }
    }

    /**
     * 获取作业时的返回回调用
     */
    Handler handler = new Handler() {
        // Runs on the main thread that created the handler and finishes each request outcome in
        // the UI. Codes 0 to 3 match the branches at the end of onResult, 4 shows the loading
        // dialog and 11 reloads.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // A plain load binds a fresh adapter, but it still wraps the same homeWork
                    // list.
                    adapter = new THomeWorkAdapter(HomeWorkTActivity.this, homeWork);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // arg1 0 means the reply had no items. The no-data toast appears only when
                    // returnMsg is empty, because toast() shows returnMsg and returns false
                    // otherwise.
                    if (toast() && msg.arg1 == 0) {
                        CustomToast.showToast(HomeWorkTActivity.this, R.string.no_data, Toast.LENGTH_SHORT);
                    }

                    setNoDataView();
                    break;
                case 1:
                    adapter.notifyNewDataChange(homeWork);
                    // Ends the pull-down animation and clears isRefresh, so later replies are not
                    // taken for refreshes.
                    pullDownView.onPullDownRefreshComplete();
                    isRefresh = false;
                    if (toast()) {// 没有错误信息时才提示
                        CustomToast.showToast(HomeWorkTActivity.this,
                                "刷新完成", Toast.LENGTH_SHORT);
                    }

                    setNoDataView();
                    break;
                case 2:
                    // obj is the Boolean hasMoreData from onResult; it is false both for an empty
                    // page and for a failed request.
                    boolean isHasMoreData = (Boolean) msg.obj;

                    if (isHasMoreData) {
                        adapter.notifyNewDataChange(homeWork);
                    } else {
                        Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT).show();
                    }
                    // The pull-up state and its flag are reset whether or not the page had data.
                    pullDownView.onPullUpRefreshComplete();
                    isLoadMore = false;
                    if (toast()) {// 没有错误信息时才提示
                        // arg1 0 marks an empty page, so in that case both the bottom toast above
                        // and the no-more toast can appear.
                        if (msg.arg1 == 0) {
                            CustomToast.showToast(HomeWorkTActivity.this,
                                    "没有更多", Toast.LENGTH_SHORT);
                        } else {
                            CustomToast.showToast(HomeWorkTActivity.this,
                                    "加载更多完成", Toast.LENGTH_SHORT);
                        }
                    }
                    setNoDataView();
                    break;
                case 3:
                    adapter.notifyNewDataChange(homeWork);
                    // Called only so that returnMsg is shown if set; its result is ignored here.
                    toast();
                    isSelectCourse = false;
                    setNoDataView();
                    break;
                case 4:// 显示进度条对话框
                    // The dialog is created once and reused; case 0 dismisses it and onDestroy
                    // drops it.
                    if (mLoadingDialog == null)
                        mLoadingDialog = new LoadingDialog(
                                HomeWorkTActivity.this, getResources().getString(
                                R.string.loading));

                    mLoadingDialog.show();
                    break;

                case 11:
                    try {
                        // voice is null after onDestroy, so it is checked before playback is
                        // stopped.
                        if (null != voice) {
                            voice.stopRecord(R.drawable.icon_play_select);
                        }
                        // Reloads through loadData, so cached rows are used unless a new push was
                        // recorded.
                        loadData();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取作业的处理方法
     *
     * @param DATAID 数据的ID
     */
    private void getHomeWork(String DATAID) {

        RequestListener<ResponseBean> listener = null;
        Map<String, String> param = new HashMap<String, String>();

        // The cursor is left out while the list is empty. For example, the first network load
        // sends no DATAID, a pull-down with items sends "0" and a pull-up sends the last item's
        // HID.
        if (homeWork != null && !homeWork.isEmpty()) {
            param.put("DATAID", DATAID);
        }

        param.put("SCHID", StaticData.getInstance().getScID());// 学校ID
        param.put("PSIZE", "5");// 页面大小
        param.put("SDTP", "0");// 0 倒序 1正序

        listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(final ResponseBean t) {
                // The list is shared with the adapter, so the reply is handled on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onResult(t);
                    }
                });
            }

            private void onResult(ResponseBean t) {

                // over becomes 0 only when a successful reply parsed to no items; hasMoreData
                // becomes false in that case and on any failed request.
                int over = 1;
                boolean hasMoreData = true;

                List<HomeWork> newHWlist = null;
                // Success needs the quoted marker text to occur in ret at an index above 0; a
                // match at index 0 is not accepted.
                if (null != t.ret
                        && t.ret.indexOf("\"请求成功\"") > 0) {
                    // The item array comes from t.success; a parse failure yields null and is
                    // handled like an empty page.
                    newHWlist = resolveToListByGsonHomeWork(t.success);
                    if (newHWlist != null && !newHWlist.isEmpty()) {
                        if (isLoadMore) {
                            Log.i(TAG, "加载更多");
                            // Adds the page after the existing items; later pages are not written
                            // to the cache.
                            homeWork.addAll(newHWlist);
                        } else if (isSelectCourse) {
                            Log.i(TAG, "科目筛选");
                            homeWork.clear();
                            homeWork.addAll(newHWlist);
                        } else {
                            Log.i(TAG, "请求,下拉,回调");
                            homeWork.clear();
                            homeWork.addAll(newHWlist);
                            // This is the only branch that writes the cache, so the stored rows
                            // are the list exactly as it was just replaced.
                            saveInfoToDb(homeWork);
                        }

                    } else {
                        over = 0;
                        hasMoreData = false;
                    }

                } else {
                    hasMoreData = false;
                }

                // The flags are checked in this order, so a load-more reply takes priority even if
                // the refresh flag is also set; each branch sends one message and returns.
                if (isLoadMore) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = over;//0:没有新数据
                    msg.obj = hasMoreData;
                    handler.sendMessage(msg);
                    return;
                } else if (isRefresh) {
                    handler.sendEmptyMessage(1);
                    return;
                } else if (isSelectCourse) {
                    handler.sendEmptyMessage(3);
                    return;
                }

                // No flag is set: a first load or a reload after returning with RESULT_OK, sent as
                // message 0 with the item flag in arg1.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = over;
                handler.sendMessage(msg);

            }
        };

        // The request runs on the factory's pool; onComplete is the only callback that acts on the
        // result.
        mHttpFactory.getHomeWorkHelper().asyncGetHomeWorkTList(
                mHttpFactory.getPool(), param, listener);

    }

    private void saveInfoToDb(List<HomeWork> newHWlist) {
        // Calls deleteHomework(null) first, then inserts the items one by one in list order;
        // loadData later reads them back through getHomeWorks.
        DbUtil
                .getDatabase(this, "")
                .deleteHomework(null);

        for (int i = 0; i < newHWlist.size(); i++) {
            HomeWork hm = newHWlist.get(i);
            DbUtil.getDatabase(this, "").addHomework(hm);
        }
    }

    /**
     * 根据有无数据显示或隐藏空视图
     */
    private void setNoDataView() {
        // Runs after every list outcome in the handler, so the empty view follows the current item
        // count.
        if (homeWork != null && !homeWork.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提示框的方法 错误时才弹出提示框
     *
     * @return 没有错误信息时返回true
     */
    private boolean toast() {
        // Returns true only when returnMsg is empty; otherwise it shows returnMsg and returns
        // false so callers skip their success toast.
        boolean noMsg = false;
        if (!returnMsg.equals("")) {
            CustomToast.showToast(HomeWorkTActivity.this, returnMsg, Toast.LENGTH_SHORT);
        } else {
            noMsg = true;
        }
        return noMsg;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback whenever the activity is paused.
        if (voice != null) {
            voice.stopPublicModuleVoice();
        }
    }

    @Override
    protected void onDestroy() {

        // The field is set to null after dismissal, so a later message 4 would build a new dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        // Releases the recorder and nulls the field, which message 11 and onPause check for.
        if (null != voice) {
            voice.releaseRecord();
            voice = null;
        }
        super.onDestroy();
    }

    /**
     * Activity back 在去别的activity 回来后
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful return, such as from NewHomeworkActivity, reloads the list with no flags
        // set (message 0, cache rewritten) and calls getBonus with code "1201" and the current
        // user ID.
        if (resultCode == RESULT_OK) {
            getHomeWork("0");
            GetBonusHelper getBonusHelper = new GetBonusHelper();
            getBonusHelper.getBonus("1201",StaticData
                    .getInstance().getUserID());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 把返回的JSON数组解析为作业列表，解析失败或数据过短时返回null
     */
    private List<HomeWork> resolveToListByGsonHomeWork(String json) {
        List<HomeWork> result;
        // Strings of four characters or fewer are rejected without parsing, so "[]" (length 2)
        // returns null and reaches onResult as an empty page.
        if (json != null && json.length() > 4) {
            try {
                JSONArray array = new JSONArray(json);
                result = new ArrayList<HomeWork>();
                // Every field is read with getString, which throws on a missing key; one bad item
                // makes the whole result null.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    HomeWork info = new HomeWork();
                    info.setHID(item.getString("id"));
                    info.setHType(item.getString("sendType"));
                    info.setHcontent(item.getString("content"));
                    info.setHisParentSign(item.getString("isParentSign"));
                    info.setHsendTime(item.getString("sendTime"));
                    info.setHremark(item.getString("remark"));
                    info.setHteaName(item.getString("teaName"));
                    info.setHtitle(item.getString("title"));
                    info.setHdetailList(item.getString("detailList"));
                    info.setHfileList(item.getString("fileList"));
                    // Called after the raw file and detail strings are set; the adapter later
                    // reads getfileListMap and getdetailListMap.
                    info.setfileListMap();
                    info.setdetailListMap();
                    info.setClid("");
                    result.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 适配器HomeWorkAdapter内容
     */
    public class THomeWorkAdapter extends BaseAdapter {

        /**
         * The same list instance as homeWork until notifyNewDataChange swaps it.
         */
        private List<HomeWork> list;// 作业数据集合
        private Context mContext;// 上下文对象
        private ImageGridViewAdapter mTgvAdapter;
        /**
         * Scratch arrays overwritten on every getView call; they only describe the row currently
         * being bound.
         */
        private String[] photoPath = null;
        private String[] voicePath = null;
        private String videoPath = "";
        /**
         * HID of the row whose voice was last tapped, "-1" until then. getView compares it so the
         * playing animation stays on the right row after views are recycled.
         */
        private String Pos = "-1";

        public THomeWorkAdapter(Context context, List<HomeWork> list) {
            this.mContext = context;
            this.list = list;
        }

        public void notifyNewDataChange(List<HomeWork> list) {
            this.list = list;
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {

            return list == null || list.isEmpty() ? 0 : list.size();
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
            ViewHoler holder = null;
            // Rows are recycled: the holder caches view lookups, and each state below is set again
            // on every bind because a reused row keeps the previous item's visibility and colors.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_work_row, null);
                holder = new ViewHoler();
                holder.tv_title = (TextView) convertView.findViewById(R.id.homework_row_title);
                holder.iv_course = (ImageView) convertView.findViewById(R.id.homework_row_course);
                holder.tv_content = (TextView) convertView.findViewById(R.id.homework_row_content);
                holder.tv_date = (TextView) convertView.findViewById(R.id.homework_row_date);
                holder.tv_sure = (TextView) convertView.findViewById(R.id.homework_row_surenum);
                holder.tv_usure = (TextView) convertView.findViewById(R.id.homework_row_usurenum);
                holder.iv_voice = (ImageView) convertView.findViewById(R.id.homework_row_voice);
                holder.gridView = (GridView) convertView.findViewById(R.id.homework_row_grid);
                holder.sure_layout = (LinearLayout) convertView.findViewById(R.id.homework_row_sure_layout);
                holder.tv_object = (TextView) convertView.findViewById(R.id.homework_row_object);
                holder.tv_display_person = (LinearLayout) convertView.findViewById(R.id.layout3);
                holder.tv_object_arrow = (ImageView) convertView.findViewById(R.id.homework_row_object_arrow);
                holder.tv_sure_arrow = (ImageView) convertView.findViewById(R.id.homework_row_isSign_arrow);
                holder.tv_usure_arrow = (ImageView) convertView.findViewById(R.id.homework_row_notSign_arrow);
                holder.gv_person = (GridView) convertView.findViewById(R.id.gv_person);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            HomeWork hm = list.get(position);
            String course = hm.getHremark();//作业科目
            // An empty remark gives the title "作业"; otherwise the word is appended, so "数学"
            // becomes "数学作业".
            if ("".equals(course)) {
                course = "作业";
            } else {
                course += "作业";
            }
            holder.tv_title.setText(course);
            String dispData = AllUtill.getFormatTime(hm.getHsendTime());
            // An empty formatted string falls back to the raw send time.
            if (dispData.length() > 0) {
                holder.tv_date.setText(dispData);
            } else {
                holder.tv_date.setText(hm.getHsendTime());
            }

            String HC = hm.getHcontent();
            // Removes leading whitespace only: "  \n复习" becomes "复习". An all-whitespace string
            // never reaches the break and stays unchanged.
            for (int i = 0; i < HC.length(); i++) {
                char ch = HC.charAt(i);
                if (!Character.isWhitespace(ch)) {
                    HC = HC.substring(i, HC.length());
                    break;
                }
            }

            //文本信息
            holder.tv_content.setText(ExpressionUtil.convertNormalStringToSpannableString(
                    mContext, HC));

            // 语音信息
            List<HomeWorkFileList> Flist = hm.getfileListMap();

            String voicep = null;
            String photop = null;
            // Each file entry is counted once, and a voice path takes precedence over an image
            // path. For two voice entries a, b and one image c, voicep is "a,b" and photop is "c".
            for (int i = 0; i < Flist.size(); i++) {
                if (Flist.get(i).getVoicePath() != null) {
                    if (voicep == null) {
                        voicep = Flist.get(i).getVoicePath();
                    } else {
                        voicep += "," + Flist.get(i).getVoicePath();
                    }
                } else if (Flist.get(i).getImagePath() != null) {
                    if (photop == null) {
                        photop = Flist.get(i).getImagePath();
                    } else {
                        photop += "," + Flist.get(i).getImagePath();
                    }
                }
            }

            if (voicep != null) {
                voicePath = voicep.split(",");
            } else {
                voicePath = null;
            }

            // Voice files are handed to VoiceFileDown on every bind of a row that has them.
            if (null != voicePath && voicePath.length > 0) {
                holder.iv_voice.setVisibility(View.VISIBLE);
                VoiceFileDown.downFile(voicePath);
            } else {
                holder.iv_voice.setVisibility(View.GONE);
            }

            // Only the row matching Pos can show the running animation, whose drawable is started
            // and handed to voice through setVoiceAnimation.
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

            // Final copy so the click listeners below can reach this row's views.
            final ViewHoler holer = holder;
            holder.iv_voice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Resets this row's icon if a clip is playing before the new one starts.
                    if (voice != null && voice.isPlay()) {
                        holer.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
                    }
                    HomeWork hm = list.get(position);
                    // Pos is updated before playing, so a later rebind of this row keeps its
                    // animation state.
                    Pos = hm.getHID();
                    List<HomeWorkFileList> Flist = hm.getfileListMap();
                    String path = "";
                    // Only the first voice file plays; its name is the text after the last '/', so
                    // "a/b/c" plays "c".
                    for (int i = 0; i < Flist.size(); i++) {
                        if (Flist.get(i).getVoicePath() != null) {
                            path = Flist.get(i).getVoicePath();
                            break;
                        }
                    }
                    if (!"".equals(path)) {
                        String VoiceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        voice.playPulbicModuleVoice(VoiceName, holer.iv_voice, R.drawable.icon_play_select, R.drawable.icon_paly_sound);
                    }
                }
            });

            if (photop != null) {
                photoPath = photop.split(",");
            } else {
                photoPath = null;
            }

            if (photoPath != null && photoPath.length > 0) {
                holder.gridView.setVisibility(View.VISIBLE);
                // One photo gets a single column; any larger count gets three columns.
                if (photoPath.length == 1) {
                    holder.gridView.setNumColumns(1);
                } else {
                    holder.gridView.setNumColumns(3);
                }
                mTgvAdapter = new ImageGridViewAdapter(mContext, photoPath);
                holder.gridView.setAdapter(mTgvAdapter);
            } else {
                holder.gridView.setVisibility(View.GONE);
            }
            // These label views are not cached in the holder and are looked up again on each bind.
            final TextView row_tv_sure = (TextView) convertView.findViewById(R.id.homework_row_tv_sure);
            final TextView row_tv_usure = (TextView) convertView.findViewById(R.id.homework_row_tv_usure);

            // Resets all three tabs to gray and hides the panel and arrows, so a recycled row
            // starts with nothing expanded.
            holder.tv_object.setTextColor(0xff999999);
            row_tv_sure.setTextColor(0xff999999);
            row_tv_usure.setTextColor(0xff999999);

            holder.tv_display_person.setVisibility(View.GONE);
            holder.tv_object_arrow.setVisibility(View.INVISIBLE);
            holder.tv_sure_arrow.setVisibility(View.INVISIBLE);
            holder.tv_usure_arrow.setVisibility(View.INVISIBLE);

            holder.sure_layout.setVisibility(View.VISIBLE);

            final List<HomeWorkDetailList> detailList = hm.getdetailListMap();
            // The recipient, signed and unsigned tabs share one name panel. Opening one grays out
            // the other two and hides their arrows, and each tab's own arrow visibility is its
            // open state, so a second tap closes it.
            holder.tv_object.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<String> stuName = new ArrayList<String>();
                    for (int i = 0; i < detailList.size(); i++) {
                        stuName.add(detailList.get(i).getstuName());
                    }
                    holer.tv_sure_arrow.setVisibility(View.INVISIBLE);
                    row_tv_sure.setTextColor(0xff999999);
                    row_tv_usure.setTextColor(0xff999999);
                    holer.tv_usure_arrow.setVisibility(View.INVISIBLE);
                    if (holer.tv_object_arrow.getVisibility() == View.VISIBLE) {
                        holer.tv_object.setTextColor(0xff999999);
                        holer.tv_display_person.setVisibility(View.GONE);
                        holer.tv_object_arrow.setVisibility(View.INVISIBLE);

                    } else {
                        holer.tv_object.setTextColor(Color.rgb(5, 187, 226));
                        holer.tv_display_person.setVisibility(View.VISIBLE);
                        holer.tv_object_arrow.setVisibility(View.VISIBLE);
                        //显示人员
                        holer.gv_person.setAdapter(new GridViewAdapter(HomeWorkTActivity.this, stuName));
                    }
                }
            });

            if ("0".equals(hm.getHisParentSign())) {// 为"0"时不显示签收统计
                convertView.findViewById(R.id.homework_row_surenum)
                        .setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.homework_row_usurenum)
                        .setVisibility(View.INVISIBLE);

                convertView.findViewById(R.id.homework_row_tv_sure)
                        .setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.homework_row_tv_usure)
                        .setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.homework_row_surenum)
                        .setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.homework_row_usurenum)
                        .setVisibility(View.VISIBLE);

                convertView.findViewById(R.id.homework_row_tv_sure).setVisibility(
                        View.VISIBLE);
                convertView.findViewById(R.id.homework_row_tv_usure).setVisibility(
                        View.VISIBLE);

                final List<String> isNoSign = new ArrayList<String>();
                final List<String> isSign = new ArrayList<String>();
                // Any isSign value other than "0" counts as signed; for details "1", "0" and ""
                // this gives 2 signed and 1 unsigned.
                for (int i = 0; i < detailList.size(); i++) {
                    HomeWorkDetailList detaillist = detailList.get(i);
                    if ("0".equals(detaillist.getisSign())) {
                        isNoSign.add(detaillist.getstuName());
                    } else {
                        isSign.add(detaillist.getstuName());
                    }
                }

                // Both branches show the list size; an empty list shows "0".
                if (isSign.size() < 1) {
                    holder.tv_sure.setText("0");
                } else {
                    holder.tv_sure.setText(String.valueOf(isSign.size()));
                }

                row_tv_sure.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The signed tab does nothing when nobody has signed, so its panel cannot
                        // open empty.
                        if (isSign.size() > 0) {
                            holer.tv_object_arrow.setVisibility(View.INVISIBLE);
                            holer.tv_object.setTextColor(0xff999999);
                            row_tv_usure.setTextColor(0xff999999);
                            holer.tv_usure_arrow.setVisibility(View.INVISIBLE);
                            if (holer.tv_sure_arrow.getVisibility() == View.VISIBLE) {
                                row_tv_sure.setTextColor(0xff999999);
                                holer.tv_display_person.setVisibility(View.GONE);
                                holer.tv_sure_arrow.setVisibility(View.INVISIBLE);

                            } else {
                                row_tv_sure.setTextColor(Color.rgb(5, 187, 226));
                                holer.tv_display_person.setVisibility(View.VISIBLE);
                                holer.tv_sure_arrow.setVisibility(View.VISIBLE);
                                //显示人员
                                holer.gv_person.setAdapter(new GridViewAdapter(HomeWorkTActivity.this, isSign));
                            }
                        }
                    }
                });

                if (isNoSign.size() < 1) {
                    holder.tv_usure.setText("0");
                } else {
                    holder.tv_usure.setText(String.valueOf(isNoSign.size()));
                }

                row_tv_usure.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Same toggle for the unsigned names; it does nothing when the unsigned
                        // list is empty.
                        if (isNoSign.size() > 0) {
                            holer.tv_object_arrow.setVisibility(View.INVISIBLE);
                            holer.tv_object.setTextColor(0xff999999);
                            holer.tv_sure_arrow.setVisibility(View.INVISIBLE);
                            row_tv_sure.setTextColor(0xff999999);
                            if (holer.tv_usure_arrow.getVisibility() == View.VISIBLE) {
                                row_tv_usure.setTextColor(0xff999999);
                                holer.tv_display_person.setVisibility(View.GONE);
                                holer.tv_usure_arrow.setVisibility(View.INVISIBLE);

                            } else {
                                row_tv_usure.setTextColor(Color.rgb(5, 187, 226));
                                holer.tv_display_person.setVisibility(View.VISIBLE);
                                holer.tv_usure_arrow.setVisibility(View.VISIBLE);
                                //显示人员
                                holer.gv_person.setAdapter(new GridViewAdapter(HomeWorkTActivity.this, isNoSign));
                            }
                        }
                    }
                });

            }
            return convertView;
        }

        /**
         * 列表项控件缓存
         */
        class ViewHoler {
            TextView tv_title;
            TextView tv_content, tv_object;
            ImageView iv_course, iv_voice;
            TextView tv_date, tv_sure, tv_usure;
            GridView gridView, gv_person;
            LinearLayout sure_layout, tv_display_person;
            ImageView tv_sure_arrow, tv_usure_arrow, tv_object_arrow;
        }
    }

    /**
     * 内部类收件人的人员显示
     **/
    public class GridViewAdapter extends BaseAdapter {

        List<String> names;
        Context context;

        //收件人的显示名称
        public GridViewAdapter(Context context, List<String> cnames) {
            this.context = context;
            // Copies the names into its own list, so a null input gives an empty grid and later
            // changes to the caller's list do not appear.
            names = new ArrayList<String>();
            if (null != cnames) {
                names.addAll(cnames);
            }

        }

        @Override
        public int getCount() {

            return names.size();
        }

        @Override
        public Object getItem(int position) {

            return names.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.person_view, null);
            TextView tv = (TextView) view.findViewById(R.id.modeId);
            tv.setText("" + names.get(position));
            return view;
        }
    }

}
