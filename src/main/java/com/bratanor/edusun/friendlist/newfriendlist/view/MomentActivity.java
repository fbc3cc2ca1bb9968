package com.bratanor.edusun.friendlist.newfriendlist.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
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
import com.bratanor.edusun.eventbus.ContactsEvent;
import com.bratanor.edusun.friendlist.activity.MyNewsActivity;
import com.bratanor.edusun.friendlist.activity.PublishZoneActivity;
import com.bratanor.edusun.friendlist.newfriendlist.adapter.MomentAdapter;
import com.bratanor.edusun.friendlist.newfriendlist.adapter.SlidingDrawerAdapter;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.LoaclDataTask;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.MomentsDataHelper;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.model.Unread;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.util.DateUtil;
import com.bratanor.util.GetBonusHelper;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;
import com.bratanor.xml.bean.ClassInfo;
import com.bratanor.xml.bean.Moment;
import com.bratanor.xml.bean.MomentAnswer;
import com.bratanor.xml.bean.MomentFavourvo;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 时光届
 *
 */
public class MomentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener {

    public static final String PSIZE = "10";

    public static final int GET_FAILURE = 0;
    public static final int SHOW_LOCAL = 0x11110111;
    public static final int SHOW_NET = 0x00010001;
    public static final int SAYING_BTN_SUCCESS = 0x01111000;
    public static final int SAYING_BTN_FAILURE = 0x10000111;
    public static final int GET_SUCCESS = 0x11111111;
    public static final int SAYING_SUCCESS = 0x10011111;
    public static final int SAYING_FAILURE = 0x01100000;
    public static final int DELETE_SAYING_SUCCESS = 0x11111000;
    public static final int DELETE_SAYING_FAILURE = 0x111;
    public static final int DELETE_SUCCESS = 0x11000000;
    public static final int DELETE_FAILURE = 0x111111;
    public static final int GIVE_GOOD_SUCCESS = 0x10111111;
    public static final int GIVE_GOOD_FAILURE = 0x1000000;
    public static final int COLLECT_SUCCESS = 0x11111100;
    public static final int COLLECT_FAILURE = 0x11;

    private ImageButton back_ibtn;
    private TextView titleBarTitle_tv;
    private Button sendMoment_bth;
    private PullToRefreshListView pullDownListView;
    // 下拉刷新
    private boolean isRefresh = false;
    // 上拉加载
    private boolean isLoadMore = false;
    private boolean isFirstLoad = false;
    private boolean isOnActivityResult = false;
    private ListView listView;
    // --------SlidingDrawer
    private SlidingDrawer slidingDrawer;
    private ListView sd_listView;
    // SlidingDrawer的adapter
    private SlidingDrawerAdapter slidingDrawerAdapter;

    private RelativeLayout loading_rl;
    private MomentAdapter momentAdapter;
    private ArrayList<Moment> moments;
    private View empty_data;

    // --------头部的固定控件
    private RelativeLayout about_me_rl;
    private TextView about_me_unread;
    private String source;
    private UserInfo userInfo;
    private String className;
    private String classId;
    private List<ClassInfo> classInfoList;
    private String userID;
    private DisplayImageOptions options;
    // ------SharedPreferenceds
    private SharedPreferences sp2;
    private SharedPreferences.Editor editor2;
    private ImageLoader imageLoader;
    private boolean isChange = false;
    private boolean isDeleteFriend = false;

    private MomentsDataHelper dataHelper;// 数据
    private HttpFactory httpFactory;// 网络解析
    private LoaclDataTask loaclDataTask;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAYING_SUCCESS:
                    int index_saying_friend_index = msg.arg1;
                    // 评论 =====================
                    ArrayList<MomentAnswer> answers = (ArrayList<MomentAnswer>) msg.obj;
                    moments.get(index_saying_friend_index).setANSWERS(answers);
                    momentAdapter.notifyAdapterDataChange(moments);
                    dataHelper.saveMomentsData(moments, source, classId, userID);
                    break;
                case GIVE_GOOD_SUCCESS:
                    int index_giveGood = msg.arg1;
                    int isFavourvos = msg.arg2;
                    // -----刷新列表
                    if (isFavourvos == 1) {
                        // favourvos 加积分
                        new GetBonusHelper().getBonus("0203",
                                moments.get(index_giveGood).getUID());
                    }
                    ArrayList<MomentFavourvo> favourvos = (ArrayList<MomentFavourvo>) msg.obj;
                    moments.get(index_giveGood).setFAVOURVOS(favourvos);
                    moments.get(index_giveGood).setISFAVOUR(isFavourvos + "");
                    momentAdapter.notifyAdapterDataChange(moments);
                    dataHelper.saveMomentsData(moments, source, classId, userID);
                    break;
                case DELETE_SUCCESS:
                    int index_delete = (Integer) msg.obj;
                    moments.remove(index_delete);
                    momentAdapter.notifyAdapterDataChange(moments);
                    dataHelper.saveMomentsData(moments, source, classId, userID);
                    break;
                case COLLECT_FAILURE:
                    Toast.makeText(MomentActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                    break;
                case COLLECT_SUCCESS:
                    Toast.makeText(MomentActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case SAYING_BTN_SUCCESS:
                    int index_saying = msg.arg1;
                    ArrayList<MomentAnswer> answers_butt = (ArrayList<MomentAnswer>) msg.obj;
                    moments.get(index_saying).setANSWERS(answers_butt);
                    momentAdapter.notifyAdapterDataChange(moments);
                    // 加积分
                    new GetBonusHelper().getBonus("0202", StaticData.getInstance()
                            .getUserID());
                    dataHelper.saveMomentsData(moments, source, classId, userID);
                    break;
                case DELETE_SAYING_SUCCESS:
                    int index_parentItem = msg.arg1;
                    int index_delete_saying = msg.arg2;
                    moments.get(index_parentItem).getANSWERS().remove(index_delete_saying);
                    momentAdapter.notifyAdapterDataChange(moments);
                    dataHelper.saveMomentsData(moments, source, classId, userID);
                    break;
                case GET_SUCCESS:
                    ArrayList<Moment> fetchedMoments = (ArrayList<Moment>) msg.obj;
                    if (isRefresh) {// 下拉刷新
                        isRefresh = false;
                        moments.clear();
                        moments.addAll(fetchedMoments);
                        momentAdapter.notifyAdapterDataChange(moments);
                        // 关闭头部的刷新视图
                        pullDownListView.onPullDownRefreshComplete();
                        Log.i("MomentActivity", "下拉获取的数据");
                    }
                    if (isLoadMore) {// 上拉加载
                        isLoadMore = false;
                        if (fetchedMoments == null || fetchedMoments.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT)
                                    .show();
                            pullDownListView.onPullUpRefreshComplete();
                        } else {
                            // 追加到集合
                            moments.addAll(fetchedMoments);
                            momentAdapter.notifyAdapterDataChange(moments);
                            // 关闭底部加载布局
                            pullDownListView.onPullUpRefreshComplete();
                        }
                        Log.i("MomentActivity", "上拉加载的数据");
                    }
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        moments.clear();
                        moments.addAll(fetchedMoments);
                        momentAdapter.notifyAdapterDataChange(moments);
                        Log.i("MomentActivity", "第一次加载");
                    }
                    if (isOnActivityResult) {
                        isOnActivityResult = false;
                        moments.clear();
                        moments.addAll(fetchedMoments);
                        momentAdapter.notifyAdapterDataChange(moments);
                        Log.i("MomentActivity", "发表说说后的刷新");
                    }
                    if (isChange) {
                        isChange = false;
                        moments.clear();
                        moments.addAll(fetchedMoments);
                        deleteClassUnRead();// 删除该条未读消息
                        momentAdapter.notifyAdapterDataChange(moments);
                        listView.setSelection(0);
                        Log.i("MomentActivity", "改变班级" + classId);
                    }
                    if (isDeleteFriend) {
                        isDeleteFriend = false;
                        moments.clear();
                        moments.addAll(fetchedMoments);
                        momentAdapter.notifyAdapterDataChange(moments);
                        Log.i("MomentActivity", "删除好友" + classId);
                    }
                    if (moments.size() == 0) {
                        empty_data.setVisibility(View.VISIBLE);
                    } else {
                        empty_data.setVisibility(View.GONE);
                    }
                    if (loading_rl.getVisibility() == View.VISIBLE) {
                        loading_rl.setVisibility(View.GONE);
                    }
                    if (slidingDrawerAdapter != null) {
                        slidingDrawerAdapter.notifyDataSetChanged();
                    }
                    break;
                case GET_FAILURE:
                    ArrayList<Moment> cachedMoments = (ArrayList<Moment>) msg.obj;
                    // 清空
                    moments.clear();
                    if (cachedMoments != null) {
                        moments.addAll(cachedMoments);
                    }
                    momentAdapter.notifyAdapterDataChange(moments);
                    if (moments.isEmpty()) {
                        if (empty_data.getVisibility() == View.GONE) {
                            empty_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (empty_data.getVisibility() == View.VISIBLE) {
                            empty_data.setVisibility(View.GONE);
                        }
                    }
                    if (loading_rl.getVisibility() == View.VISIBLE) {
                        loading_rl.setVisibility(View.GONE);
                    }
                    // 下拉获取
                    if (isRefresh) {// 下拉刷新
                        isRefresh = false;
                        Log.i("MomentActivity", "下拉获取的数据");
                        pullDownListView.onPullDownRefreshComplete();
                        Toast.makeText(getApplicationContext(), "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_LONG)
                                .show();
                    }
                    if (isLoadMore) {// 上拉加载
                        isLoadMore = false;
                        Log.i("MomentActivity", "上拉加载的数据");
                        pullDownListView.onPullUpRefreshComplete();
                        Toast.makeText(getApplicationContext(), "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                case SAYING_BTN_FAILURE:
                case SAYING_FAILURE:
                    Toast.makeText(MomentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    break;
                case DELETE_FAILURE:
                    Toast.makeText(MomentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case DELETE_SAYING_FAILURE:
                    Toast.makeText(MomentActivity.this, "删除评论失败", Toast.LENGTH_SHORT).show();
                    break;
                case GIVE_GOOD_FAILURE:
                    Toast.makeText(MomentActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_moment);
        moments = new ArrayList<>();
        sp2 = getSharedPreferences("classesID", Context.MODE_PRIVATE);
        editor2 = sp2.edit();
        initIntentData();
        initEngine();
        initLocalData();
        initViews();
        initSlidingDrawer();
        setAdapter();
        initMomentData(source, classId, userID);
        registerBroadCast();
        EventBus.getDefault().register(this);
    }

    private void deleteUnReadForList() {
        Unread param = null;
        if (source.equals("0")) {
            param = new Unread(30000);
        } else if (source.equals("1")) {
            param = new Unread(30001, classId);
        }
        if (param != null) {
            DbUtil.getInstance().deleteUnread(param);
        }
    }

    private void initSlidingDrawer() {
        if (source.equals("1")) {
            if (classInfoList != null && classInfoList.size() >= 2) {
                slidingDrawer.setVisibility(View.VISIBLE);
                sd_listView = (ListView) slidingDrawer.getContent();
                slidingDrawerAdapter = new SlidingDrawerAdapter(this, classInfoList);
                sd_listView.setAdapter(slidingDrawerAdapter);
                sd_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ClassInfo classInfo = classInfoList.get(position);
                        String clickId = classInfo.getId();
                        if (!clickId.equals(classId)) {// 与之前的班级不同，重新编辑
                            editor2.putString("classID", clickId);
                            editor2.commit();
                            classId = clickId;
                            if (!loading_rl.isShown())
                                loading_rl.setVisibility(View.VISIBLE);
                            isChange = true;
                            titleBarTitle_tv.setText(classInfo.getName());
                            // 刚发表过说说的班级从网络获取，其余读取本地数据
                            if(!TextUtils.isEmpty(classIds)){
                                if(classIds.contains(classId)){
                                    Log.i("MomentActivity","classId:"+classId);
                                    initMomentDataOnNet(source,
                                            classId, "", PSIZE);
                                    classIds = classIds.replace(classId,",");
                                }else {
                                    initMomentData(source,
                                            classId, userID);
                                }
                            }else{
                                initMomentData(source,
                                        classId, userID);
                            }
                            slidingDrawer.animateClose();
                            Log.i("MomentActivity","classId:"+classId);
                        } else {
                            Toast.makeText(getApplicationContext(), "已经是这个班级了", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } else {
                slidingDrawer.setVisibility(View.GONE);
            }

        } else if (source.equals("0")) {
            slidingDrawer.setVisibility(View.GONE);
            titleBarTitle_tv.setText("朋友圈");
        } else if (source.equals("2")) {
            slidingDrawer.setVisibility(View.GONE);
            titleBarTitle_tv.setText("我的动态");
            sendMoment_bth.setText("消息列表");
            sendMoment_bth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MomentActivity.this, MyNewsActivity.class);
                    intent.putExtra("source", source);
                    startActivity(intent);
                }
            });
        }
    }

    // intent中的数据
    private void initIntentData() {
        source = getIntent().getStringExtra("SOURCE");
    }

    // 本地数据初始化
    private void initLocalData() {
        classInfoList = DbUtil.getInstance().getClassInfoList();
        userInfo = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
        userID = StaticData.getInstance().getUserID();
        if (classInfoList != null && classInfoList.size() > 0) {
            className = classInfoList.get(0).getName();
            classId = classInfoList.get(0).getId();
            editor2.putString("classID", classId);
            editor2.commit();
        }
    }

    // 第三方库引擎初始化
    private void initEngine() {
        if (!ImageLoader.getInstance().isInited()) {
            // 初始化引擎
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(config);
        }

        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        httpFactory = EduSunApp.getInstance().mHttpFactory;
        dataHelper = MomentsDataHelper.getInstance(this);
    }

    // 初始化views
    private void initViews() {
        back_ibtn = (ImageButton) findViewById(R.id.back);
        titleBarTitle_tv = (TextView) findViewById(R.id.actionbarTitle_shcool_news);
        sendMoment_bth = (Button) findViewById(R.id.to);
        back_ibtn.setOnClickListener(this);
        sendMoment_bth.setOnClickListener(this);
        loading_rl = (RelativeLayout) findViewById(R.id.status);
        titleBarTitle_tv.setText(className);
        pullDownListView = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
        // 触发下拉刷新
        pullDownListView.setOnRefreshListener(this);
        pullDownListView.setPullRefreshEnabled(true);
        pullDownListView.setScrollLoadEnabled(true);
        listView = pullDownListView.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
        listView.setCacheColorHint(0);
        // 设置fade长度为0
        listView.setFadingEdgeLength(0);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        setPullDownListViewHeader(listView);
    }

    // 设置适配器
    private void setAdapter() {
        momentAdapter = new MomentAdapter(this, moments, imageLoader, dataHelper, handler, source, options);
        listView.setAdapter(momentAdapter);
    }

    // 设置listView的头部
    private void setPullDownListViewHeader(ListView listView) {
        View header = LayoutInflater.from(this).inflate(R.layout.listview_moment_header, null);
        listView.addHeaderView(header);
        ImageView header_icon = (ImageView) header.findViewById(R.id.header_icon);
        imageLoader.displayImage(userInfo.getHeadUrl(), header_icon, options);
        about_me_rl = (RelativeLayout) header.findViewById(R.id.about_me);
        empty_data = header.findViewById(R.id.empty_data);
        about_me_unread = (TextView) header.findViewById(R.id.about_me_unread);
        if (source.equals("2")) {
            about_me_unread.setVisibility(View.INVISIBLE);
        }
        setAboutMe(about_me_unread);
        about_me_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转关于我
                Intent msgIntent = new Intent(MomentActivity.this, MyNewsActivity.class);
                msgIntent.putExtra("source", source);
                startActivity(msgIntent);
                about_me_unread.setVisibility(View.INVISIBLE);
                if (slidingDrawerAdapter != null) {
                    slidingDrawerAdapter.notifyDataSetChanged();
                }
            }
        });
        if (!source.equals("2")) {
            // 点击头像进入我的动态
            header_icon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Intent friendIntent = new Intent(MomentActivity.this, MomentActivity.class);
                    friendIntent.putExtra("SOURCE", "2");
                    startActivity(friendIntent);
                }
            });
        }
    }

    private void setAboutMe(TextView about_me_unread) {
        if (source.equals("1")) {
            // 获取班级动态关于我所有的未读消息
            Unread param = new Unread(30003);
            if (param != null) {
                List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
                if (unreadList != null && unreadList.size() > 0) {
                    about_me_unread.setVisibility(View.VISIBLE);
                } else {
                    about_me_unread.setVisibility(View.INVISIBLE);
                }
            }
        } else if (source.equals("0")) {
            // 获取朋友圈动态关于我所有的未读消息
            Unread param = new Unread(30004);
            if (param != null) {
                List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
                if (unreadList != null && unreadList.size() > 0) {
                    about_me_unread.setVisibility(View.VISIBLE);
                } else {
                    about_me_unread.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // 切换班级时，删除该班级的未读消息
    protected void deleteClassUnRead() {
        Unread param = new Unread(30001, classId);
        if (param != null) {
            DbUtil.getInstance().deleteUnread(param);
        }
    }

    /**
     * 获取本地（有网络）的数据
     */
    private void initMomentData(final String source, final String classId, final String userID) {
        loaclDataTask = new LoaclDataTask(source, classId, userID,
                new LoaclDataTask.LoadDataCallBack() {
                    @Override
                    public void onResult(boolean isLoadFromLocal, ArrayList<Moment> result_moments) {
                        if (isLoadFromLocal) {
                            Log.i("MomentActivity", "本地");
                            moments.clear();
                            moments.addAll(result_moments);
                            momentAdapter.notifyAdapterDataChange(moments);
                            listView.setSelection(0);
                            isChange = false;
                            if (empty_data.getVisibility() == View.VISIBLE) {
                                empty_data.setVisibility(View.GONE);
                            }
                            if (loading_rl.getVisibility() == View.VISIBLE) {
                                loading_rl.setVisibility(View.GONE);
                            }
                        } else {
                            Log.i("MomentActivity", "网络");
                            isFirstLoad = true;
                            initMomentDataOnNet(source, classId, "", PSIZE);
                        }
                        deleteUnReadForList();
                    }
                });
        loaclDataTask.execute(dataHelper);
    }

    /**
     * 获取网络的数据
     */
    private void initMomentDataOnNet(final String source, final String classId, final String dataId,
                                     final String psize) {
        dataHelper.getMomentListData(source, classId, dataId, psize,
                new MomentsDataHelper.MomentsDataCallBack() {

                    @Override
                    public void onSyncResult(String result) {
                        Log.i("MomentActivity", result);
                        String retStr = JsonUtil.getGsonValueByKey(result, "RET");
                        String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
                        Message msg = Message.obtain();
                        ArrayList<Moment> parserMomentList = null;
                        if (retStr.contains("0")) {
                            try {
                                parserMomentList = JsonUtil.parserGsonToArray(successStr,
                                        new TypeToken<List<Moment>>() {
                                        });
                                if (isFirstLoad || isRefresh || isOnActivityResult || isChange
                                        || isDeleteFriend) {
                                    dataHelper.saveMomentsData(parserMomentList, source, classId,
                                            userID);
                                    Log.i("MomentActivity", "保存数据");

                                }
                            } catch (Exception e) {
                            }
                            msg.what = GET_SUCCESS;
                            msg.obj = parserMomentList;
                        } else {
                            // 读取本地数据
                            msg.what = GET_FAILURE;
                            parserMomentList = dataHelper.loadMomentsData(source, classId, userID);
                            msg.obj = parserMomentList;
                        }
                        handler.sendMessage(msg);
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
                Intent intent = new Intent(this, PublishZoneActivity.class);
                intent.putExtra("SOURCE", source);
                intent.putExtra("CLASSID", classId);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 20://发表说说成功
                isOnActivityResult = true;
                initMomentDataOnNet(source, classId, "", PSIZE);
                break;
            case 101:
                isOnActivityResult = true;
                classIds = data.getStringExtra("CLSID");
                if(!TextUtils.isEmpty(classIds)){
                    if(classIds.contains(classId)){
                        classIds = classIds.replace(classId,",");
                    }
                }
                initMomentDataOnNet(source, classId, "", PSIZE);
                break;
            default:
                break;
        }
    }

    private String classIds="";

    @Override
    protected void onDestroy() {
        if (loaclDataTask != null && !loaclDataTask.isCancelled()) {
            loaclDataTask.cancel(true);
            loaclDataTask = null;
        }
        unregisterBroadCast();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ContactsEvent event) {
        if ("0".equals(source)) {
            isDeleteFriend = true;
            initMomentDataOnNet(source, classIds, "", moments.size() + "");
        }
    }

    public void registerBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.edu.unread");
        registerReceiver(aboutMeReceiver, filter);
    }

    public void unregisterBroadCast() {
        unregisterReceiver(aboutMeReceiver);
    }

    private BroadcastReceiver aboutMeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String source = intent.getStringExtra("SOURCE");
            if ("1".equals(source)) {
                Unread param = new Unread(30003);
                if (param != null) {
                    List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
                    if (unreadList != null && unreadList.size() > 0) {
                        if (about_me_unread.getVisibility() == View.INVISIBLE)
                            about_me_unread.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("0".equals(source)) {
                Unread param = new Unread(30004);
                if (param != null) {
                    List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
                    if (unreadList != null && unreadList.size() > 0) {
                        if (about_me_unread.getVisibility() == View.INVISIBLE)
                            about_me_unread.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /*
     * 设置刷新时间
     */
    private void setLastUpdateTime() {
        String text = DateUtil.getSystemDate("MM-dd HH:mm");
        pullDownListView.setLastUpdatedLabel(text);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        setLastUpdateTime();
        isRefresh = true;
        initMomentDataOnNet(source, classId, "", PSIZE);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        isLoadMore = true;
        if (moments != null && moments.size() > 0) {
            // 以当前最后一条说说的id继续加载
            String qid = moments.get(moments.size() - 1).getQID();
            initMomentDataOnNet(source, classId, qid, PSIZE);
        }
    }

}
