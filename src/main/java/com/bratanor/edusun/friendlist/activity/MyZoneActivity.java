/*
 * Shows the signed-in user's own moments in a pull-to-refresh list, with a header holding the
 * user's avatar and pages fetched five at a time keyed by the last item's QID. onCreate builds the
 * views, then initData loads the user record, registers a broadcast receiver and sends the first
 * request. Every request goes through getFriendZoneData with a type code, and its callback parses
 * the page into zoneList and posts a message to handler. On the main thread, handler merges that
 * page into moreZoneList, the one list the adapter shares, and ends the pull-down view's loading
 * state. handler also takes like, comment and delete result codes that edit moreZoneList in place
 * by index.
 */
package com.bratanor.edusun.friendlist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.ZonePullDownView;
import com.bratanor.edusun.friendlist.httpclient.GetFriendDataHelper;
import com.bratanor.edusun.friendlist.newfriendlist.adapter.MomentAdapter;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.MomentsDataHelper;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.Moment;
import com.bratanor.xml.bean.MomentAnswer;
import com.bratanor.xml.bean.MomentFavourvo;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MyZoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyZoneActivity.class.getSimpleName();
    // APP控件
    private ImageButton imageBtn_back; // 回退按钮
    private ZonePullDownView pullDownView;
    private ScrollOverListView listView;
    private MomentAdapter adapter; // 空间适配器
    /**
     * Holds only the latest parsed page and is replaced by each successful parse, so handler
     * copies it into moreZoneList instead of keeping the reference.
     */
    private ArrayList<Moment> zoneList; // 获取数据临时容器
    /**
     * The same instance is handed to MomentAdapter and is only cleared, filled or trimmed, never
     * reassigned, so the adapter keeps seeing the current data.
     */
    private ArrayList<Moment> moreZoneList;// 总的数据容器
    private RelativeLayout pb;
    private TextView actionbarTitle_shcool_news;
    private Button btn_to;
    private RoundedImageView iv_zone_head;

    // 公用控件
    private HttpFactory mHttpFactory;
    private ImageLoader imageLoader;
    private String returnMsg;
    private MomentsDataHelper dataHelper;
    private DisplayImageOptions options;
    // 默认显示条目
    private int mListSize = 0;
    // 查询分页
    private String mMixId = null;
    private TextView emptyView;

    private String UID = null;
    private String CLSID = null;
    private String source = "2";   //2表示我的

    /**
     * Page size is sent as a string parameter, so each load-more asks for at most five moments.
     */
    private String pageSize = "5";
    private UserInfo userInfo;
    private String headUrl = "";

    /**
     * Taken from the launching intent and only passed on to MyNewsActivity; it is separate from
     * source, which is sent with every request.
     */
    private String source2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_zone);

        source2 = getIntent().getStringExtra("source");
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        UID = StaticData.getInstance().getUserID();

        imageBtn_back = (ImageButton) findViewById(R.id.back);
        actionbarTitle_shcool_news = (TextView) findViewById(R.id.actionbarTitle_shcool_news);
        btn_to = (Button) findViewById(R.id.to);

        actionbarTitle_shcool_news.setText("我的动态");
        btn_to.setText("消息列表");

        pb = (RelativeLayout) findViewById(R.id.status);
        zoneList = new ArrayList<Moment>();
        moreZoneList = new ArrayList<Moment>();
        // The loader is an app-wide singleton, so it is configured here only if no other screen
        // has already done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(config);
        }

        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
        // transparency.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
        dataHelper = MomentsDataHelper.getInstance(this);

        imageBtn_back.setOnClickListener(this);
        btn_to.setOnClickListener(this);
        // initView must run first: initData draws the avatar into iv_zone_head, which initView
        // fetches from the header, and responses need the adapter to exist.
        initView();
        initData();

    }

    private void initData() {
        // With no user record nothing is requested and no receiver is registered, so onDestroy
        // finds msgReciver null and skips unregistering.
        if (getInfo()) {
            headUrl = userInfo.getHeadUrl();
            if (!"".equals(headUrl) && headUrl != null) {
                imageLoader.displayImage(headUrl, iv_zone_head, options);

            }

            register();
            // A null dataID asks for the first page; FIRST_LOAD later makes handler replace the
            // list rather than append.
            getFriendZoneData(FIRST_LOAD, source, UID, CLSID, pageSize, null);
        }

    }

    private void initView() {
        // 初始化控件
        pullDownView = (ZonePullDownView) findViewById(R.id.friend_main_listView);
        pullDownView.enablePullDown(true);
        pullDownView.enableAutoFetchMore(true, 0);
        listView = pullDownView.getListView();
        // A transparent selector and cache hint keep list rows from flashing a highlight or
        // background colour while scrolling.
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setPadding(0, 0, 0, 0);
        listView.setVerticalScrollBarEnabled(false);

        RelativeLayout headView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.friend_zone_headview,
                null);
        emptyView = (TextView) headView.findViewById(R.id.emptyView);
        RelativeLayout msgLayout = (RelativeLayout) headView.findViewById(R.id.messageLayout);
        iv_zone_head = (RoundedImageView) headView.findViewById(R.id.iv_zone_head);
        msgLayout.setVisibility(View.INVISIBLE);
        pullDownView.setListViewHeader(headView);

        // Both the shared moreZoneList and handler are passed in, so adapter actions can report
        // back through the same message codes.
        adapter = new MomentAdapter(this, moreZoneList, imageLoader, dataHelper, handler, source, options);
        listView.setAdapter(adapter);
        pullDownView.notifyDidDataLoad(false);

        pullDownView.setOnPullDownListener(new ZonePullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                getFriendZoneData(REFRESH, source, UID, CLSID, pageSize, null);
            }

            @Override
            public void onLoadMore() {
                // Paging continues from the last shown item: with 5 items mListSize becomes 5 and
                // mMixId the QID at index 4. With nothing shown there is no key to page from, so
                // loading ends without a request.
                if (moreZoneList != null && moreZoneList.size() > 0) {
                    mListSize = moreZoneList.size();
                    mMixId = moreZoneList.get(mListSize - 1).getQID();
                    getFriendZoneData(LOADMORE, source, UID, CLSID, pageSize, mMixId);
                } else {
                    pullDownView.notifyDidLoadMore(false);
                }
            }
        });

        pullDownView.setOnListViewIdleListener(new ZonePullDownView.OnListViewIdleListener() {
            @Override
            public void onIdle(int startIndex, int count) {
                try {
                    // The 20 ms sleep blocks whichever thread calls onIdle before the relayout and
                    // rebind; any exception, interruption included, is swallowed.
                    Thread.sleep(20);
                    listView.requestLayout();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.to:
                Intent intent=new Intent(MyZoneActivity.this,MyNewsActivity.class);
                // Forwards the source extra this screen was started with, not the request source
                // "2".
                intent.putExtra("source",source2);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    private boolean getInfo() {
        boolean isEnable = true;
        // Reads the local user row for the current user ID; a missing row shows a toast and
        // returns false, which stops both the first load and the avatar refresh.
        userInfo = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
        if (userInfo == null) {

            Toast.makeText(this, "用户信息获取失败!", Toast.LENGTH_LONG).show();
            isEnable = false;
        }
        return isEnable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user on each resume so an avatar changed elsewhere shows up. It reloads
        // only when a non-empty URL was already shown and differs, so an avatar first set after an
        // empty one is not picked up here.
        if (getInfo() == true) {
            if (headUrl != null && !"".equals(headUrl)) {
                if (!headUrl.equals(userInfo.getHeadUrl())) {
                    headUrl = userInfo.getHeadUrl();
                    imageLoader.displayImage(headUrl, iv_zone_head, options);

                }
            }

        }
    }

    // 空间获取数据公用,
    private void getFriendZoneData(final int type, String source, String UID, String CLSID, String pageSize,
                                   final String dataID) {

        // dataID is null for the first load and refresh, and the last QID for load-more.
        GetFriendDataHelper param = new GetFriendDataHelper(source, UID, CLSID, pageSize, dataID);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
                if (type == FIRST_LOAD) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                // Success is recognised only by this exact message text; any other text goes to
                // FailLoad, which shows that same text as a toast.
                if (returnMsg.equals("请求成功")) {
                    if (zoneList != null) {
                        // Clearing the previous page is harmless because handler already copied
                        // its items into moreZoneList with addAll.
                        zoneList.clear();
                    }

                    // If parsing throws, zoneList stays the cleared, non-null old list, so the
                    // type-specific message below is still sent, with no items to add.
                    try {
                        zoneList = JsonUtil.parserGsonToArray(bean.success,
                                new TypeToken<List<Moment>>() {
                                });
                    } catch (Exception e) {
                    }

                    // A null result is passed on with the request type in arg1, so handler can end
                    // the matching loading state.
                    if (zoneList == null) { // 获取结果为空
                        Message msg = handler.obtainMessage();
                        msg.what = AdapterNotify;
                        msg.arg1 = type;
                        handler.sendMessage(msg);

                    } else if (type == FIRST_LOAD) { // 第一次加载
                        handler.sendEmptyMessage(refrash);
                    } else if (type == LOADMORE) { // 加载更多
                        handler.sendEmptyMessage(loadMore);
                    } else if (type == REFRESH) { // 下拉刷新
                        handler.sendEmptyMessage(refrashList);
                    }

                } else {
                    handler.sendEmptyMessage(FailLoad);
                }
            }
        };

        // The request runs asynchronously on the factory's pool; the listener only posts messages,
        // so all view and list changes happen in handler.
        mHttpFactory.getTrendsDataHelper().asyncFriendZoneRequestParam(mHttpFactory.getPool(), param, listener);
    }

    /**
     * Request type codes travel in msg.arg1 or select the message below; they share the values 1
     * to 3 with the message codes but are never compared to msg.what.
     */
    static final int FIRST_LOAD = 1;
    static final int LOADMORE = 2;
    static final int REFRESH = 3;
    private final int refrash = 1;
    private final int loadMore = 2;
    private final int refrashList = 3;
    private final int FailLoad = 4;
    private final int AdapterNotify = 7;

    /**
     * Public result codes used as msg.what; they must stay distinct from one another and from the
     * private codes 1, 2, 3, 4, 7 and 8, or handleMessage would run the wrong case.
     */
    public static final int COLLECT_SUCCESS = 0x11111100;
    public static final int COLLECT_FAILURE = 0x11;
    public static final int DELETE_SAYING_SUCCESS = 0x11111000;
    public static final int DELETE_SAYING_FAILURE = 0x111;
    public static final int DELETE_SUCCESS = 0x11000000;
    public static final int DELETE_FAILURE = 0x111111;
    public static final int GIVE_GOOD_SUCCESS = 0x10111111;
    public static final int GIVE_GOOD_FAILURE = 0x1000000;
    public static final int SAYING_BTN_FAILURE = 0x10000111;
    public static final int SAYING_BTN_SUCCESS = 0x01111000;
    public static final int SAYING_SUCCESS = 0x10011111;
    public static final int SAYING_FAILURE = 0x01100000;
    private static final int ADAPTER_NOTIFY_CHANGE = 8;

    /**
     * Created during activity construction with no Looper argument, so it is bound to the main
     * thread's looper and its cases may touch views and the adapter's list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refrash: // 初次加载
                    emptyView.setVisibility(View.GONE);
                    pb.setVisibility(View.GONE);
                    moreZoneList.clear();
                    moreZoneList.addAll(zoneList);
                    mListSize = moreZoneList.size();
                    // An empty first page leaves mMixId null, and onLoadMore then ends loading
                    // without asking for more.
                    mMixId = mListSize > 0 ? moreZoneList.get(mListSize - 1).getQID() : null;
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidDataLoad(false);
                    break;

                case loadMore:
                    emptyView.setVisibility(View.GONE);
                    // Appends the new page and moves mMixId to its last QID: 5 shown plus 5
                    // received gives mListSize 10 and the QID at index 9.
                    moreZoneList.addAll(zoneList);
                    mListSize = moreZoneList.size();
                    mMixId = moreZoneList.get(mListSize - 1).getQID();
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidLoadMore(false);
                    break;

                case refrashList: // 下拉刷新
                    emptyView.setVisibility(View.GONE);
                    moreZoneList.clear();
                    moreZoneList.addAll(zoneList);
                    mListSize = moreZoneList.size();
                    mMixId = mListSize > 0 ? moreZoneList.get(mListSize - 1).getQID() : null;
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidRefresh(false);
                    break;

                // The failed request's type is not carried, so all three loading states are ended.
                case FailLoad:
                    emptyView.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidDataLoad(false);
                    pullDownView.notifyDidLoadMore(false);
                    pullDownView.notifyDidRefresh(false);
                    Toast.makeText(MyZoneActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                    break;

                case AdapterNotify:
                    // For FIRST_LOAD the list is emptied and the empty view shown; LOADMORE keeps
                    // current items and just ends paging; REFRESH shows the empty view but leaves
                    // the old items in place.
                    int type = msg.arg1;
                    if (type == FIRST_LOAD) {
                        emptyView.setVisibility(View.VISIBLE);
                        pb.setVisibility(View.GONE);
                        moreZoneList.clear();
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyDidDataLoad(false);

                    } else if (type == LOADMORE) {
                        emptyView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyDidLoadMore(false);

                    } else if (type == REFRESH) {
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyDidRefresh(false);
                    }
                    break;

                case ADAPTER_NOTIFY_CHANGE:
                    adapter.notifyDataSetChanged();
                    break;

                case COLLECT_SUCCESS:  //收藏
                    Toast.makeText(MyZoneActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    break;

                case COLLECT_FAILURE:
                    Toast.makeText(MyZoneActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                    break;

                case DELETE_SUCCESS:
                    // obj carries a boxed Integer, so the cast unboxes it and remove(int) deletes
                    // by position, e.g. 2 removes the third moment, not a matching object.
                    int index_delete = (int) msg.obj;
                    moreZoneList.remove(index_delete);
                    adapter.notifyAdapterDataChange(moreZoneList);
                    break;

                case DELETE_FAILURE:
                    Toast.makeText(MyZoneActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    break;

                case DELETE_SAYING_SUCCESS:
                    // arg1 picks the moment and arg2 the comment within its answer list.
                    int index_parentItem = msg.arg1;
                    int index_delete_saying = msg.arg2;
                    moreZoneList.get(index_parentItem).getANSWERS().remove(index_delete_saying);
                    adapter.notifyAdapterDataChange(moreZoneList);
                    break;
                case DELETE_SAYING_FAILURE:
                    Toast.makeText(MyZoneActivity.this, "删除评论失败", Toast.LENGTH_SHORT).show();
                    break;
                case GIVE_GOOD_SUCCESS:
                    int index_giveGood = msg.arg1;
                    // The whole like list of that moment is replaced with the list in obj, not
                    // merged.
                    ArrayList<MomentFavourvo> favourvos = (ArrayList<MomentFavourvo>) msg.obj;
                    moreZoneList.get(index_giveGood).setFAVOURVOS(favourvos);
                    adapter.notifyAdapterDataChange(moreZoneList);
                    break;

                case GIVE_GOOD_FAILURE:
                    Toast.makeText(MyZoneActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                    break;

                case SAYING_BTN_SUCCESS: // 评论按钮
                    int index_saying_index = msg.arg1;
                    // Both comment success codes replace the moment's full answer list with the
                    // one in obj.
                    ArrayList<MomentAnswer> answers = (ArrayList<MomentAnswer>) msg.obj;
                    moreZoneList.get(index_saying_index).setANSWERS(answers);
                    adapter.notifyAdapterDataChange(moreZoneList);
                    break;

                case SAYING_BTN_FAILURE:
                    Toast.makeText(MyZoneActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    break;

                case SAYING_SUCCESS: // 评论
                    int index_saying_friend_index = msg.arg1;
                    ArrayList<MomentAnswer> answers2 = (ArrayList<MomentAnswer>) msg.obj;
                    moreZoneList.get(index_saying_friend_index).setANSWERS(answers2);
                    adapter.notifyAdapterDataChange(moreZoneList);
                    break;

                case SAYING_FAILURE:
                    Toast.makeText(MyZoneActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // msgReciver is set only by register(), and nulling it after unregistering avoids
        // unregistering twice.
        if (msgReciver != null) {
            unregisterReceiver(msgReciver);
            msgReciver = null;
        }
    }

    private MsgReciver msgReciver;

    private void register() {
        // An existing receiver is reused, so repeated calls add no second instance.
        if (msgReciver == null) {
            msgReciver = new MsgReciver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("space");
        filter.addAction("delete");
        filter.addAction("refresh_zan_reply_num");

        registerReceiver(msgReciver, filter);
    }

    class MsgReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a Handler runs on the main thread, so it may edit
            // moreZoneList and notify the adapter directly.
            if ("refresh_zan_reply_num".equals(intent.getAction())) {
                handler.sendEmptyMessage(ADAPTER_NOTIFY_CHANGE);
            } else if ("delete".equals(intent.getAction())) { // 删除
                // Only the first moment with a matching QID is removed, then the method returns;
                // if none matches, the list is left unchanged.
                String QID = intent.getStringExtra("QID");
                for (int i = 0; i < moreZoneList.size(); i++) {
                    if (QID.equals(moreZoneList.get(i).getQID())) {
                        moreZoneList.remove(i);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

}
