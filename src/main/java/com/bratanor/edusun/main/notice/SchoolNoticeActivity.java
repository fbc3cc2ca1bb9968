/*
 * Shows a school's notices in a pull-to-refresh list, filled from a local database cache or from
 * the server five items at a time. onCreate looks for unread records built from 20003; if any
 * exist, it deletes them and makes loadData skip the cache so the list comes from the network.
 * Pulling down fetches the first page with "0", then replaces both the list and the cache. Pulling
 * up passes the last item's HID to fetch the next page, which is appended. Each reply is parsed on
 * the main thread, and a Handler message (0, 1 or 2, chosen by the isRefresh and isLoadMore flags)
 * updates the adapter, the refresh control and the toasts. NoticeAdapter draws each notice from
 * the activity's shared notice list and plays voice attachments through the activity's
 * VoiceProcess.
 */
package com.bratanor.edusun.main.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.bratanor.edusun.learning.event.MessageType;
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
import com.bratanor.util.VoiceProcess;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolNoticeActivity extends BaseActivity {

    public static final String SCHOOLBOTICE = "SchoolNotice";

    /**
     * The one list the adapter reads; loadData and onResult change it in place, so any change must
     * be followed by an adapter notify.
     */
    private List<HomeWork> notice = null;
    private PullToRefreshListView pullDownView;
    private ListView listView;
    private NoticeAdapter adapter;
    /**
     * Set on pull-down and cleared in handler case 1; it makes onResult send message 1 instead of
     * 0.
     */
    private boolean isRefresh = false;
    private TextView emptyView;
    private String returnMsg = "";
    /**
     * Set on pull-up and cleared in handler case 2; onResult checks it before isRefresh, and while
     * it is set, results are appended rather than replacing the list.
     */
    private boolean isLoadMore = false;
    private LoadingDialog mLoadingDialog = null;

    // 语音
    private VoiceProcess voice = null;
    private HttpFactory mHttpFactory;
    /**
     * One-element key used both to query unread records and to delete them.
     */
    private Unread[] param;
    private List<Unread> unreadList;
    /**
     * When true, the next loadData skips the cache once and then clears the flag.
     */
    private boolean isNewPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // Read unread records first and delete them only when some exist, so a notice push forces
        // a network load on entry.
        param = new Unread[]{new Unread(20003)};
        unreadList = DbUtil.getInstance().getUnreadList(param);
        if (!ListUtils.isEmpty(unreadList)) {
            isNewPush = true;
            DbUtil.getInstance().deleteUnread(param);
        }
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        notice = new ArrayList<HomeWork>();
        voice = new VoiceProcess(this);
        initUI();
        loadData();
    }

    private void initUI() {
        emptyView = (TextView) findViewById(R.id.emptyView);
        pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh_notice);
        pullDownView.setPullRefreshEnabled(true);
        pullDownView.setScrollLoadEnabled(true);
        listView = pullDownView.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        adapter = new NoticeAdapter(this, notice);
        listView.setAdapter(adapter);
        pullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This reuses the list read in onCreate, so isNewPush only takes effect on a later
                // loadData, such as handler message 11.
                if (!ListUtils.isEmpty(unreadList)) {
                    isNewPush = true;
                    DbUtil.getInstance().deleteUnread(param);
                }
                EventBus.getDefault().post(new MessageType(2));
                String text = DateUtil.getSystemDate(
                        "MM-dd HH:mm");
                pullDownView.setLastUpdatedLabel(text);
                // Stop any voice that is playing before the list is replaced, so no animation
                // stays attached to a row that is about to be rebound.
                if (voice != null && voice.isPlay()) {
                    voice.stopRecord(R.drawable.icon_play_select);
                }
                isRefresh = true;
                // getNotice sends this "0" as DATAID only when the list already has items; with an
                // empty list no DATAID is sent.
                getNotice("0");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no items there is no HID to page from, so the pull-up indicator is closed
                // at once.
                if (notice.size() < 1) {
                    pullDownView.onPullUpRefreshComplete();
                } else {
                    // The last shown item's HID is the paging cursor for the next request.
                    String mid = notice.get(notice.size() - 1).getHID();
                    isLoadMore = true;
                    getNotice(mid);
                }
            }
        });
    }

    private void loadData() {
        List<HomeWork> schoolNotice = null;
        // The cache is read only when no new push was found; any exception leaves schoolNotice
        // null, which falls through to a network load.
        if (!isNewPush) {
            try {
                schoolNotice = DbUtil.getDatabase(SchoolNoticeActivity.this, "").getSchoolNotice(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isNewPush = false;
        }

        // An empty or missing cache triggers a network load with both flags false, so the reply
        // arrives as handler message 0.
        if (schoolNotice == null || schoolNotice.isEmpty()) {
            getNotice("0");
        } else {
            emptyView.setVisibility(View.GONE);
            notice.clear();
            notice.addAll(schoolNotice);
            // The adapter already holds this same list, so passing it again just triggers a
            // redraw.
            adapter.notifyNewDataChange(notice);
        }
    }

    private void getNotice(String mID) {
        Map<String, String> param = new HashMap<>();
        // The cursor is sent only when items exist; the first load of an empty list goes out
        // without DATAID.
        if (notice != null && !notice.isEmpty())
            param.put("DATAID", mID);
        param.put("SCHID", StaticData.getInstance().getScID());
        // The page size is fixed at 5, so each pull-up adds at most that many rows.
        param.put("PSIZE", "5");
        param.put("SDTP", "3");
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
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
                // over turns 0 only when a successful reply holds no items; a failed or unmatched
                // reply leaves it at 1.
                int over = 1; // 0 表示没有新数据
                List<HomeWork> newHWlist = null;
                if (bean.ret != null) {
                    // Success is detected by finding the quoted text inside ret; indexOf > 0 means
                    // a match at position 0 would not count.
                    if (bean.ret.indexOf("\"请求成功\"") > 0) {
                        newHWlist = resolveToListByGsonHomeWork(bean.success);
                        if (newHWlist != null && !newHWlist.isEmpty()) {
                            // Appended pages are not cached; a first-page result clears the cache
                            // and rewrites it row by row, so the cache holds only the latest
                            // non-appended result.
                            if (isLoadMore) {
                                notice.addAll(newHWlist);
                            } else {
                                notice.clear();
                                notice.addAll(newHWlist);
                                DbUtil.getDatabase(SchoolNoticeActivity.this, "").deleteSchoolNoticeAll(null);
                                for (int i = 0; i < notice.size(); i++) {
                                    DbUtil.getDatabase(SchoolNoticeActivity.this, "").addSchoolNotice(notice.get(i));
                                }
                            }
                        } else {
                            over = 0;
                        }

                    }
                }
                // isLoadMore is checked before isRefresh, which picks the message code: 2 for
                // paging, 1 for pull-down, 0 for the initial or activity-result load.
                if (isLoadMore) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = over;
                    // obj tells handler case 2 whether this page added any rows; it is unboxed
                    // there as a Boolean.
                    msg.obj = newHWlist != null && !newHWlist.isEmpty();
                    handler.sendMessage(msg);
                } else if (isRefresh) {
                    handler.sendEmptyMessage(1);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = over;
                    handler.sendMessage(msg);
                }
            }
        };

        mHttpFactory.getHomeWorkHelper().asyncGetHomeWorkTList(mHttpFactory.getPool(), param, listener);

    }

    // 设置空视图是否显示
    private void setNoDataView() {
        if (notice == null || notice.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /*
     * 判断是否需要吐丝
     */
    private boolean toast() {
        // Returns true only when returnMsg is empty, which lets the caller show its own toast;
        // otherwise it shows returnMsg and returns false.
        boolean tip = false;
        if (!returnMsg.equals("")) {
            CustomToast.showToast(SchoolNoticeActivity.this, returnMsg, Toast.LENGTH_SHORT);
        } else {
            tip = true;
        }
        return tip;
    }

    /**
     * Built without a Looper argument, so it runs on the thread that created the activity. Codes:
     * 0 initial load, 1 pull-down done, 2 pull-up done, 11 reload, 4 show the loading dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // Message 0 installs a fresh adapter instead of notifying, which also resets
                    // that adapter's Pos to "-1".
                    adapter = new NoticeAdapter(SchoolNoticeActivity.this, notice);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (toast()) {
                        // arg1 == 0 means the server answered successfully with no items.
                        if (msg.arg1 == 0) {
                            CustomToast.showToast(SchoolNoticeActivity.this, R.string.no_data, Toast.LENGTH_SHORT);
                        }
                    }
                    setNoDataView();
                    break;
                case 1:
                    adapter.notifyNewDataChange(notice);
                    pullDownView.onPullDownRefreshComplete();
                    // Clear the flag so the next reply is not treated as a pull-down result.
                    isRefresh = false;
                    if (toast()) {
                        CustomToast.showToast(SchoolNoticeActivity.this, "刷新完成", Toast.LENGTH_SHORT);
                    }
                    setNoDataView();
                    break;
                case 2:
                    // Example: a page with three items sends obj true, so the list is redrawn; an
                    // empty page sends false and shows the "reached the bottom" toast.
                    boolean isHasMoreData = (Boolean) msg.obj;
                    if (isHasMoreData) {
                        adapter.notifyNewDataChange(notice);
                    } else {
                        Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT).show();
                    }
                    pullDownView.onPullUpRefreshComplete();
                    // Reset so later replies are handled as replacements again.
                    isLoadMore = false;
                    if (toast()) {
                        if (msg.arg1 == 0) {
                            CustomToast.showToast(SchoolNoticeActivity.this, "没有更多", Toast.LENGTH_SHORT);
                        } else {
                            CustomToast.showToast(SchoolNoticeActivity.this, "加载更多完成", Toast.LENGTH_SHORT);
                        }
                    }
                    setNoDataView();
                    break;
                case 11:
                    try {
                        if (voice != null) {
                            voice.stopRecord(R.drawable.icon_play_select);
                        }
                        // Reloads from the cache unless isNewPush was set since the last load.
                        loadData();
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    // The dialog is created once and then reused; onDestroy dismisses it.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(SchoolNoticeActivity.this,
                                getResources().getString(R.string.loading));
                    }
                    mLoadingDialog.show();
                    break;
            }
        }
    };

    /**
     * 有语音控件时 停止播放
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stop playback when leaving the screen so no audio keeps playing in the background.
        if (voice != null) {
            voice.stopPublicModuleVoice();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismiss before the window goes away, then drop the reference.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code that returns RESULT_OK refetches the first page; with both flags false,
        // the reply is handled as message 0.
        if (resultCode == Activity.RESULT_OK)
            getNotice("0");
        super.onActivityResult(requestCode, resultCode, data);
    }

    private List<HomeWork> resolveToListByGsonHomeWork(String body) {
        List<HomeWork> list = null;
        // A body of four characters or fewer returns null, which onResult treats as no data.
        if (body != null && body.length() > 4) {
            try {
                // getString throws if a key is missing, so one incomplete object discards the
                // whole page and returns null.
                JSONArray jsonArray = new JSONArray(body);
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
                    // These run after setHfileList and setHdetailList, because the adapter reads
                    // getfileListMap rather than the raw strings.
                    info.setfileListMap();
                    info.setdetailListMap();
                    info.setClid("");

                    list.add(info);
                }
            } catch (Exception e) {
                list = null;
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Shows a list of strings, one inflated person_view per entry; getView does not reuse
     * convertView.
     */
    public class GridViewAdapter extends BaseAdapter {
        Context context;
        List<String> names;

        public GridViewAdapter(Context context, List<String> cnames) {
            this.context = context;
            // Copies the input into a new list, so later changes to cnames do not affect the
            // adapter; null gives an empty adapter.
            names = new ArrayList<String>();
            if (cnames != null) {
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
            View view = LayoutInflater.from(context).inflate(R.layout.person_view, null);
            TextView tv = (TextView) view.findViewById(R.id.modeId);
            // The string concatenation turns a null entry into the text "null" instead of
            // throwing.
            tv.setText("" + names.get(position));
            return view;
        }
    }

    /**
     * Binds each HomeWork as a notice row with a title, date, content, a voice button and an image
     * grid. Voice playback goes through the activity's VoiceProcess.
     */
    public class NoticeAdapter extends BaseAdapter {

        private Context mContext;
        private List<HomeWork> list;
        private ImageGridViewAdapter mTgvAdapter;
        private String[] photoPath = null;
        private String[] voicePath = null;
        private String videoPath = "";
        /**
         * HID of the notice whose voice button was last tapped, or "-1" before any tap; getView
         * uses it to restore the playing animation on the right row after views are recycled.
         */
        private String Pos = "-1";

        public NoticeAdapter(Context context, List<HomeWork> list) {
            super();
            mContext = context;
            this.list = list;
        }

        /**
         * Swaps in the given list and redraws the rows.
         */
        public void notifyNewDataChange(List<HomeWork> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the adapter works before any data arrives.
            return list != null && list.size() > 0 ? list.size() : 0;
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
            // Standard view holder: child views are looked up once per inflated row and read back
            // from the tag on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item_p, null);
                holder = new ViewHoler();
                holder.tv_title = (TextView) convertView.findViewById(R.id.notice_row_title);
                holder.iv_course = (ImageView) convertView.findViewById(R.id.notice_row_course);
                holder.tv_content = (TextView) convertView.findViewById(R.id.notice_row_content);
                holder.tv_date = (TextView) convertView.findViewById(R.id.notice_row_date);
                holder.iv_voice = (ImageView) convertView.findViewById(R.id.notice_row_voice);
                holder.gridView = (GridView) convertView.findViewById(R.id.notice_row_grid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }

            HomeWork hm = list.get(position);

            String course = hm.getHtitle();
            // An empty title shows only the label; otherwise the title is appended after the label
            // and a colon.
            if ("".equals(course)) {
                course = "学校公告";
            } else {
                course = "学校公告：" + course;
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
            // Cuts leading whitespace at the first non-whitespace character: "  hi" becomes "hi".
            // Content that is all whitespace is left unchanged, because the loop never breaks.
            for (int i = 0; i < contentJson.length(); i++) {
                char c = contentJson.charAt(i);
                if (!Character.isWhitespace(c)) {
                    // 找到去掉空格后的字符
                    contentJson = contentJson.substring(i, contentJson.length());
                    break;
                }
            }
            holder.tv_content.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, contentJson));
            // 增加语音附加信息显示
            List<HomeWorkFileList> fileList = hm.getfileListMap();

            String vPath = null;
            String iPath = null;
            // Joins voice and image paths into comma-separated strings. An entry that has a voice
            // path counts only as voice. Example: voice a, image b, image c gives vPath "a" and
            // iPath "b,c".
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

            if (vPath != null) {
                // voicePath is an adapter field, so it is overwritten on every bind and reflects
                // only the most recently bound row.
                voicePath = vPath.split(",");
            } else {
                voicePath = null;
            }
            if (voicePath != null && voicePath.length > 0) {
                holder.iv_voice.setVisibility(View.VISIBLE);
                // Each bind of a row with voice requests downloads for all of its voice paths.
                VoiceFileDown.downFile(voicePath);
            } else {
                holder.iv_voice.setVisibility(View.GONE);
            }

            // Only the row whose HID matches Pos, while voice is playing, gets the animated
            // drawable; every other row is reset to the static icon, because a recycled view may
            // still carry an animation.
            if (hm.getHID().equals(Pos)) {
                if (voice.isPlay()) {
                    holder.iv_voice.setBackgroundResource(R.drawable.icon_paly_sound);
                    AnimationDrawable anim = (AnimationDrawable) holder.iv_voice.getBackground();
                    anim.start();// 开始动画
                    voice.setVoiceAnimation(anim);
                } else {
                    holder.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
                }
            } else {
                holder.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
            }

            // Copied to a final variable so the click listener can update this row's icon.
            final ViewHoler holer = holder;
            holder.iv_voice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reset this icon when something is already playing, before the new playback
                    // starts.
                    if (voice != null && voice.isPlay()) {
                        holer.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
                    }

                    // The item is read again at click time from the captured position; Pos is
                    // recorded so later binds can restore the animation.
                    HomeWork hm = list.get(position);
                    Pos = hm.getHID();
                    List<HomeWorkFileList> fileList = hm.getfileListMap();
                    String path = "";
                    // Only the first voice attachment is played.
                    for (int i = 0; i < fileList.size(); i++) {
                        if (fileList.get(i).getVoicePath() != null) {
                            path = fileList.get(i).getVoicePath();
                            break;
                        }
                    }
                    if (!"".equals(path)) {
                        // Keeps only the file name after the last '/', so "a/b/c.amr" gives
                        // "c.amr".
                        String VoiceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        voice.playPulbicModuleVoice(VoiceName, holer.iv_voice, R.drawable.icon_play_select,
                                R.drawable.icon_paly_sound);
                    }
                }
            });

            if (iPath != null) {
                photoPath = iPath.split(",");
            } else {
                photoPath = null;
            }
            // 增加图片显示
            if (photoPath != null && photoPath.length > 0) {
                holder.gridView.setVisibility(View.VISIBLE);
                // A single image takes the full width in one column; two or more images use three
                // columns.
                if (photoPath.length == 1) {
                    holder.gridView.setNumColumns(1);
                } else {
                    holder.gridView.setNumColumns(3);
                }

                // A new image adapter is created on every bind; the field holds only the most
                // recent one.
                mTgvAdapter = new ImageGridViewAdapter(mContext, photoPath);
                holder.gridView.setAdapter(mTgvAdapter);
            } else {
                holder.gridView.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHoler {
            TextView tv_title;
            ImageView iv_course;
            ImageView iv_voice;
            TextView tv_content;
            TextView tv_date;
            GridView gridView;
        }
    }

}
