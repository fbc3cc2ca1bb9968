/*
 * Shows one reward record with its likes and comments, and lets the user like it, comment on it,
 * reply to a comment, delete a comment and page through comments. onCreate finds the views, then
 * reads the reward, its cached comments and its likes from the local database through DbUtil,
 * keyed by rewardId. Network replies arrive through three RequestListener fields, which write
 * changes to the database and post a message code to mHandler. The handler then updates the
 * adapter, the count label, the like icon and the pull-to-refresh header and footer. The flags
 * isRefresh and isLoadMore are set by the pull callbacks and decide whether requestListener reads
 * a reply as a first page, a next page or a like toggle.
 */
package com.bratanor.edusun.main.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.main.reward.adapter.RewardCommentAdapter;
import com.bratanor.edusun.model.RewardCommentInfo;
import com.bratanor.edusun.model.RewardInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.CommonUtil;
import com.bratanor.util.DateUtil;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.CirclePageIndicator;
import com.bratanor.widget.MeasureListView;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.widget.SingleActionSheet;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshMeasureScrollView;
import com.bratanor.xml.bean.UserInfo;
import com.bratanor.xml.bean.ZANLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * The activity is its own listener for clicks, long presses on comment rows, input focus, text
 * changes and both pull directions, so all these callbacks share the fields below without extra
 * objects.
 */
public class RewardDetailAcitivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, View.OnFocusChangeListener, TextWatcher, PullToRefreshBase.OnRefreshListener<ScrollView> {

    private TextView tvTitle;
    private ImageButton imageBtnBack;
    private ImageButton imageBtnReward;

    private RoundedImageView ivRewardHead;
    private ImageView ivRewardZanl;
    private TextView tvRewardName;
    private TextView tvRewardTime;
    private TextView tvRewardContent;
    private TextView tvRewardTeacherTime;
    private TextView tvRewardTeacherName;
    private TextView tvRewardZanlName;
    private TextView tvRewardZanlMore;
    private TextView tvRewardComment;

    private MeasureListView mRewardCommentListView;

    private Button btnRewardFace;
    private Button btnRewardSend;
    private EditText etRewardContent;
    private LinearLayout mFaceLayout;

    private ViewPager mFaceViewPager;
    private CirclePageIndicator mFaceIndicator;

    /**
     * 当前页
     */
    private int mCurrentPage = 0;

    private PullToRefreshMeasureScrollView mPullScrollView;
    private ScrollView mScrollView;

    private RelativeLayout mLayoutEmpty;
    private TextView mEmptyTip;
    private ImageView mEmptyBackground;

    /**
     * Label texts rebuilt by setRewardZanl. zanlsMore is set only when a fifth like is reached or
     * the list is empty, so otherwise it keeps its previous text.
     */
    private String zanlsName = "";
    private String zanlsMore = "";
    /**
     * Built by setRewardZanl; a tap on the like icon prepends the current user's name before the
     * toggle request is sent, and the handler later rebuilds the text from the database.
     */
    private StringBuffer mZANLSbBuffer = null;
    /**
     * RID is only used to look up the head image's owner; rewardId keys every database query and
     * every request on this screen.
     */
    private String RID = "";
    private String rewardId = "";
    /**
     * Set in onPullDownToRefresh and onPullUpToRefresh, read in requestListener.onComplete and
     * cleared by the handler; while both are false, a reply to requestListener is handled as a
     * like toggle.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * True means the face panel is hidden and the keyboard is the expected input, so the next
     * face-button tap opens the panel; every path that hides the panel sets it back to true.
     */
    private boolean isKeybordShow = true;
    /**
     * Loaded once in initData; its ZCOUNT is the base for the like count written after each
     * toggle.
     */
    private RewardInfo mRewardInfo = null;
    /**
     * Reloaded from the database on each setRewardZanl call; the like click reads it to find where
     * to put the user's name.
     */
    private List<ZANLS> mZanls = null;
    /**
     * The row last long-pressed; the reply and delete actions read PID, PNAME and ID from it.
     */
    private RewardCommentInfo mRewardCommentInfo;
    /**
     * Starts as the cached comments and is replaced by each page parsed from the server, so after
     * a pull it holds only that page, not everything the adapter shows.
     */
    private List<RewardCommentInfo> mRewardCommentInfos = null;
    private RewardCommentAdapter mRewardCommentAdapter = null;
    private ImageLoader mRewardCommentImageLoader = null;
    /**
     * PID is the reply target passed to sendRewardComment, CommentId the comment chosen for
     * deletion, PNAME the name put after "@" in the input.
     */
    private String PID;
    private String CommentId;
    private String PNAME;
    /**
     * Read from getPCOUNT in initData; the delete listener writes zcount - 1 as the stored comment
     * count.
     */
    private int zcount;
    /**
     * Message codes for mHandler; they only need to differ from each other, since each case in
     * handleMessage matches on its own code.
     */
    protected static final int HANDLER_COMMENT_SUCCESS_FALG = 4;
    protected static final int HANDLER_COMMENT_FAILURE_FALG = 5;
    protected static final int LIST_PULL_DOWN_FALG = 6;
    protected static final int LIST_PULL_UP_FALG = 7;
    protected static final int HANDLER_ZNALS_SUCCESS_FALG = 8;
    protected static final int HANDLER_ZNALS_FAILURE_FALG = 9;
    protected static final int LIST_PULL_FAILURE_FALG = 90;
    protected static final int HANDLER_SUCCESS_FALG = 16;
    protected static final int HANDLER_FAILURE_FALG = 17;
    protected static final int HANDLER_COMMENT_DELETE_SUCCESS_FALG = 21;
    /**
     * Built with the no-argument Handler constructor during activity construction, so it runs on
     * the main thread; listener callbacks post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by initData when the database already has comments; wraps the current
                // mRewardCommentInfos in a new adapter.
                case HANDLER_SUCCESS_FALG://显示本地评论列表
                    mRewardCommentAdapter = new RewardCommentAdapter(RewardDetailAcitivity.this,
                            mRewardCommentImageLoader, mRewardCommentInfos);
                    mRewardCommentListView.setAdapter(mRewardCommentAdapter);
                    mRewardCommentAdapter.notifyDataSetChanged();
                    break;
                // msg.obj is the comment already stored by rewardSendListener. With no adapter and
                // no list yet, a one-item list and a new adapter are made; otherwise the comment
                // is appended to the existing adapter.
                case HANDLER_COMMENT_SUCCESS_FALG://评论成功
                    mLayoutEmpty.setVisibility(View.GONE);
                    RewardCommentInfo commentInfo = (RewardCommentInfo) msg.obj;
                    if (mRewardCommentAdapter == null
                            && ListUtils.isEmpty(mRewardCommentInfos)) {
                        mRewardCommentInfos = new ArrayList<RewardCommentInfo>();
                        mRewardCommentInfos.add(commentInfo);
                        mRewardCommentAdapter = new RewardCommentAdapter(RewardDetailAcitivity.this,
                                mRewardCommentImageLoader, mRewardCommentInfos);
                        mRewardCommentListView.setAdapter(mRewardCommentAdapter);
                        mRewardCommentAdapter.notifyDataSetChanged();
                    } else {
                        mRewardCommentAdapter.addNewRewardCommentInfo(commentInfo);
                    }

                    // The label and the stored count both follow the adapter; for example,
                    // appending to two rows gives 3, which shows "评论3条" and writes 3 to the reward
                    // record.
                    if (mRewardCommentAdapter.getCount() > 0) {
                        tvRewardComment.setText("评论" + mRewardCommentAdapter.getCount() + "条");
                        DbUtil.getDatabase(RewardDetailAcitivity.this,
                                "").updateRewardInfoCommentCountByRewardId(rewardId, mRewardCommentAdapter.getCount());
                    }
                    break;
                case HANDLER_COMMENT_FAILURE_FALG://评论失败
                    Toast.makeText(RewardDetailAcitivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    break;
                // msg.obj is the result text from rewardCommentDeleteListener. The row was removed
                // from the adapter before the request, so the count here already excludes it; at
                // zero rows the label and stored count are not rewritten.
                case HANDLER_COMMENT_DELETE_SUCCESS_FALG:
                    Toast.makeText(RewardDetailAcitivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    if (mRewardCommentAdapter.getCount() > 0) {
                        tvRewardComment.setText("评论" + mRewardCommentAdapter.getCount() + "条");
                        DbUtil.getDatabase(RewardDetailAcitivity.this,
                                "").updateRewardInfoCommentCountByRewardId(rewardId, mRewardCommentAdapter.getCount());
                    }
                    break;
                // Acts only while isRefresh is still set. The first page builds the adapter; later
                // refreshes hand the new page to addPullDownRefreshData. The header is closed and
                // the update time stamped either way.
                case LIST_PULL_DOWN_FALG://评论下拉刷新
                    if (isRefresh) {
                        isRefresh = false;
                        if (mRewardCommentAdapter == null) {
                            mRewardCommentAdapter = new RewardCommentAdapter(RewardDetailAcitivity.this,
                                    mRewardCommentImageLoader, mRewardCommentInfos);
                            mRewardCommentListView.setAdapter(mRewardCommentAdapter);
                            mRewardCommentAdapter.notifyDataSetChanged();
                            tvRewardComment.setText("评论" + mRewardCommentAdapter.getCount() + "条");
                            mLayoutEmpty.setVisibility(View.GONE);
                        } else if (!ListUtils.isEmpty(mRewardCommentInfos)) {
                            mRewardCommentAdapter.addPullDownRefreshData(mRewardCommentInfos);
                            tvRewardComment.setText("评论" + mRewardCommentAdapter.getCount() + "条");
                            mLayoutEmpty.setVisibility(View.GONE);
                        }

                        mPullScrollView.onPullDownRefreshComplete();
                        setLastUpdateTime();
                    }
                    break;
                // mRewardCommentInfos holds only the page just fetched, and addPullUpRefreshData
                // adds it to the adapter's rows before the footer is closed.
                case LIST_PULL_UP_FALG://评论上拉刷新
                    isLoadMore = false;
                    if (!ListUtils.isEmpty(mRewardCommentInfos)) {
                        mRewardCommentAdapter.addPullUpRefreshData(mRewardCommentInfos);
                        tvRewardComment.setText("评论" + mRewardCommentAdapter.getCount() + "条");
                    }
                    mPullScrollView.onPullUpRefreshComplete();
                    setLastUpdateTime();
                    break;
                // Both like results reread the likes with setRewardZanl, then force the icon,
                // since setRewardZanl may leave it unchanged when the user's name is not found.
                case HANDLER_ZNALS_SUCCESS_FALG://赞
                    setRewardZanl();
                    ivRewardZanl.setImageResource(R.drawable.icon_public_praise_pressed);
                    break;
                case HANDLER_ZNALS_FAILURE_FALG://取消赞
                    setRewardZanl();
                    ivRewardZanl.setImageResource(R.drawable.icon_public_praise_normal);
                    break;
                // May answer either pull direction, so both flags are cleared and both header and
                // footer are closed; msg.obj becomes the empty-page text.
                case HANDLER_FAILURE_FALG://无评论或出错，显示空页面
                    isRefresh = false;
                    isLoadMore = false;
                    mPullScrollView.onPullDownRefreshComplete();
                    mPullScrollView.onPullUpRefreshComplete();
                    setLastUpdateTime();
                    mEmptyTip.setText((String) msg.obj);
                    mEmptyBackground.setImageResource(R.drawable.ic_comment_empty);
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    break;
                // Unlike HANDLER_FAILURE_FALG, the comment list stays visible and the error text
                // is shown as a toast.
                case LIST_PULL_FAILURE_FALG://刷新失败
                    isRefresh = false;
                    isLoadMore = false;
                    Toast.makeText(RewardDetailAcitivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    mPullScrollView.onPullDownRefreshComplete();
                    mPullScrollView.onPullUpRefreshComplete();
                    setLastUpdateTime();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * initView must come first because initData and initFacePage write into the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        initView();
        initData();
        initFacePage();
    }

    /**
     * Reward and comment views are found on the inflated content added to the refreshable
     * ScrollView; the input bar and face panel are found on the activity layout itself.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        imageBtnBack = (ImageButton) findViewById(R.id.imageBtn_left);
        imageBtnReward = (ImageButton) findViewById(R.id.imageBtn_right);
        mPullScrollView = (PullToRefreshMeasureScrollView) findViewById(R.id.reward_scrollView);
        // The pull view wraps a plain ScrollView; these calls make it fill the screen and keep its
        // scroll bar visible over the content.
        mScrollView = mPullScrollView.getRefreshableView();
        mScrollView.setFadingEdgeLength(0);
        mScrollView.setFillViewport(true);
        mScrollView.setScrollbarFadingEnabled(false);
        mScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mScrollView.setVerticalScrollBarEnabled(true);

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then added as the ScrollView's single child, which is all
        // a ScrollView accepts.
        View convertView = mLayoutInflater.inflate(R.layout.reward_detail_content, null);
        mScrollView.addView(convertView);

        ivRewardHead = (RoundedImageView) convertView.findViewById(R.id.reward_iv_head);
        tvRewardName = (TextView) convertView.findViewById(R.id.reward_tv_name);
        tvRewardTime = (TextView) convertView.findViewById(R.id.reward_tv_time);
        tvRewardContent = (TextView) convertView.findViewById(R.id.reward_tv_content);
        tvRewardTeacherTime = (TextView) convertView.findViewById(R.id.reward_tv_teacher_time);
        tvRewardTeacherName = (TextView) convertView.findViewById(R.id.reward_tv_teacher_name);
        ivRewardZanl = (ImageView) convertView.findViewById(R.id.reward_iv_zanl);
        tvRewardZanlName = (TextView) convertView.findViewById(R.id.reward_tv_zanl_name);
        tvRewardZanlMore = (TextView) convertView.findViewById(R.id.reward_tv_more);
        mLayoutEmpty = (RelativeLayout) convertView.findViewById(R.id.layout_empty);
        mEmptyTip = (TextView) convertView.findViewById(R.id.tv_empty_tip);
        mEmptyBackground = (ImageView) convertView.findViewById(R.id.iv_empty_bg);
        tvRewardComment = (TextView) convertView.findViewById(R.id.reward_tv_comment_count);
        mRewardCommentListView = (MeasureListView) convertView.findViewById(R.id.reward_lv_comment);

        btnRewardSend = (Button) findViewById(R.id.btn_send);
        btnRewardFace = (Button) findViewById(R.id.comm_sendface);
        etRewardContent = (EditText) findViewById(R.id.comm_sendmsg);
        mFaceLayout = (LinearLayout) findViewById(R.id.face_layout);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        mFaceIndicator = (CirclePageIndicator) findViewById(R.id.face_indicator);

        // Pull-down reloads the first page and pull-up asks for the next page; both call back into
        // this activity.
        mPullScrollView.setOnRefreshListener(this);
        mPullScrollView.setPullRefreshEnabled(true);
        mPullScrollView.setPullLoadEnabled(true);
        etRewardContent.addTextChangedListener(this);
        etRewardContent.setOnClickListener(this);
        etRewardContent.setOnFocusChangeListener(this);
        imageBtnBack.setOnClickListener(this);
        ivRewardZanl.setOnClickListener(this);
        btnRewardSend.setOnClickListener(this);
        btnRewardFace.setOnClickListener(this);
        mRewardCommentListView.setOnItemLongClickListener(this);


        // Any touch on the content hides the keyboard and the face panel. Returning false lets the
        // same touch still reach the list and the scroll view.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideInput(RewardDetailAcitivity.this);
                if (mFaceLayout != null) {
                    btnRewardFace.setBackgroundResource(R.drawable.conversation_face);
                    mFaceLayout.setVisibility(View.GONE);
                    isKeybordShow = true;
                }
                return false;
            }
        });
    }

    /**
     * Reads the extras "reward_id" and "rid", loads the reward and its cached comments, and fills
     * the header views. Any exception, including missing extras or no stored reward, is printed
     * and the remaining steps are skipped.
     */
    private void initData() {
        try {
            // Copies the face map's keys from the application into a list, in the set's iteration
            // order.
            Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
            mFaceMapKeys = new ArrayList<String>();
            mFaceMapKeys.addAll(keySet);

            rewardId = getIntent().getExtras().getString("reward_id");
            RID = getIntent().getExtras().getString("rid");

            mRewardInfo = DbUtil.getDatabase(this, "").getRewardInfoByRewardID(rewardId);
            mRewardCommentInfos = DbUtil.getDatabase(this, "").getRewardCommentInfos(rewardId);
            mRewardCommentImageLoader = new ImageLoader(this, 6);

            tvTitle.setText("详情");
            UserInfo userInfo = DbUtil.getDatabase(this, "").getUserInfoById(RID);//头像
            // The network head image is used only when the user record exists with a non-empty
            // URL; the placeholder is chosen from the role id before loading starts.
            if (userInfo != null && !StringUtil.isEmpty(userInfo.getHeadUrl())) {
                mRewardCommentImageLoader.setDefaultImage(ivRewardHead, userInfo.getRoleId());
                mRewardCommentImageLoader.DisplayImage(userInfo.getHeadUrl(), null, ivRewardHead);
            } else {
                ivRewardHead.setImageResource(R.drawable.icon_head_small);
            }

            zcount = mRewardInfo.getPCOUNT();
            // TMTYPE 0, 1 and 2 pick the gold, silver and copper backgrounds; any other value
            // keeps the layout's default.
            switch (mRewardInfo.getTMTYPE()) {
                case 0:
                    tvRewardContent.setBackgroundResource(R.drawable.ic_reward_gold);
                    break;
                case 1:
                    tvRewardContent.setBackgroundResource(R.drawable.ic_reward_silver);
                    break;
                case 2:
                    tvRewardContent.setBackgroundResource(R.drawable.ic_reward_copper);
                    break;

                default:
                    break;
            }
            // Falls back to RIDS when RNAME is empty; the content line below uses RNAME as it is.
            tvRewardName.setText(!StringUtil.isEmpty(mRewardInfo.getRNAME()) ? mRewardInfo.getRNAME() : mRewardInfo.getRIDS());
            tvRewardTime.setText(AllUtill.getFormatTime(mRewardInfo.getCREATETIME()));
            tvRewardContent.setText(mRewardInfo.getRNAME() + " 同学\n" + mRewardInfo.getCONTENT());
            tvRewardTeacherTime.setText(DateUtil.parseTime(mRewardInfo.getCREATETIME()));
            tvRewardTeacherName.setText(!StringUtil.isEmpty(mRewardInfo.getCNAME()) ? mRewardInfo.getCNAME() : "");


            setRewardZanl();

            // With no cached comments, doPullRefreshing starts a pull-down, which reaches
            // onPullDownToRefresh and the server; otherwise the cached list is shown at once
            // through the handler.
            if (ListUtils.isEmpty(mRewardCommentInfos)) {
                setLastUpdateTime();
                mPullScrollView.doPullRefreshing(true, 500);
            } else {
                tvRewardComment.setText("评论" + mRewardCommentInfos.size() + "条");
                mHandler.sendEmptyMessage(HANDLER_SUCCESS_FALG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the likes from the last entry to the first, joining names with "、". It stops at the
     * current user's entry, which is added without a trailing separator, or at index 4, where
     * "..." replaces the last separator. Example with [A, B, C] and the user B: "C、" then "C、B"
     * and the loop ends.
     */
    private void setRewardZanl() {
        mZanls = DbUtil.getDatabase(this, "").getRewardZANLSInfo(rewardId);
        // isBreak is never changed, so the loop ends only through a break or when i drops below
        // zero.
        boolean isBreak = false;
        mZANLSbBuffer = new StringBuffer();
        if (!ListUtils.isEmpty(mZanls)) {
            for (int i = mZanls.size() - 1; i >= 0 && !isBreak; i--) {

                // While StaticData's role type is the string "8", the icon is set to pressed on
                // every pass, whoever liked.
                if (String.valueOf(8).equals(StaticData.getInstance().getRoleType())) {
                    ivRewardZanl.setImageResource(R.drawable.icon_public_praise_pressed);
                }
                // Index 4 is reached only with five or more likes. Example with six: i=5 adds
                // "F、", then at i=4 the separator is dropped, giving "F..." and "6人赞".
                if (i == 4) {
                    int sepIndex = mZANLSbBuffer.toString().lastIndexOf("、");
                    if (sepIndex >= 0) {
                        mZANLSbBuffer.deleteCharAt(sepIndex);
                    }
                    mZANLSbBuffer.append("...");
                    zanlsMore = mZanls.size() + "人赞";
                    break;
                } else {
                    if (!mZanls.get(i).getName().equals(StaticData.getInstance().getUserName())) {
                        mZANLSbBuffer.append(mZanls.get(i).getName()).append("、");
                    } else {
                        mZANLSbBuffer.append(mZanls.get(i).getName()).append("、");
                        ivRewardZanl.setImageResource(R.drawable.icon_public_praise_pressed);
                        mZANLSbBuffer.deleteCharAt(mZANLSbBuffer.toString().lastIndexOf("、"));
                        break;
                    }
                }
            }
            zanlsName = mZANLSbBuffer.toString();
        } else {
            zanlsName = "";
            zanlsMore = "";
            ivRewardZanl.setImageResource(R.drawable.icon_public_praise_normal);
        }
        tvRewardZanlName.setText(zanlsName);
        tvRewardZanlMore.setText(zanlsMore);
    }

    /**
     * Writes the current month, day, hour and minute as the pull view's last-updated label.
     */
    private void setLastUpdateTime() {
        String text = DateUtil.getSystemDate("MM-dd HH:mm");
        mPullScrollView.setLastUpdatedLabel(text);
    }

    private List<String> mFaceMapKeys;
    /**
     * Face cells per row in each face page.
     */
    private final static int mColumns = 7;

    /**
     * Builds two face pages; each page index is passed to FaceAdapter and later to FaceUtil, so
     * one grid position maps to different faces on each page. The listener on the indicator
     * records the page shown in mCurrentPage.
     */
    private void initFacePage() {
        List<View> mFaceList = new ArrayList<View>();
        for (int i = 0; i < 2; i++) {
            mFaceList.add(loadFaceGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(mFaceList);
        mFaceViewPager.setAdapter(adapter);
        mFaceViewPager.setCurrentItem(mCurrentPage);
        mFaceIndicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        mFaceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * current is the page index, captured as final so the click listener can pass it with the cell
     * position to FaceUtil.inputFace, which writes into etRewardContent.
     */
    private GridView loadFaceGridView(final int current) {
        final GridView mFaceGridView = new GridView(this);
        mFaceGridView.setNumColumns(mColumns);
        mFaceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 消除GridView本身自带的选择器
        mFaceGridView.setBackgroundColor(Color.TRANSPARENT);
        mFaceGridView.setCacheColorHint(Color.TRANSPARENT);
        mFaceGridView.setHorizontalSpacing(1);
        mFaceGridView.setVerticalSpacing(1);
        mFaceGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFaceGridView.setGravity(Gravity.CENTER);
        mFaceGridView.setAdapter(new FaceAdapter(this, current));
        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView,

                                    View convertView, int position, long id) {
                FaceUtil.inputFace(current, position, etRewardContent);
            }
        });
        return mFaceGridView;
    }

    /**
     * The two helpers keep isKeybordShow in step with the keyboard they hide or show.
     */
    private void hideKeybord() {
        CommonUtil.hideInput(this);
        isKeybordShow = false;
    }

    private void showKeybord() {
        CommonUtil.showInput(this, etRewardContent);
        isKeybordShow = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Counts the trimmed text, so leading and trailing spaces don't count. At 120 characters or
     * more each edit shows a toast and moves the cursor to the end; the text itself is not cut.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String getContent = etRewardContent.getText().toString().trim();

        int number = getContent.length();
        if (number >= 120) {
            Toast.makeText(RewardDetailAcitivity.this, "最大长度为120个字符", Toast.LENGTH_LONG).show();
            etRewardContent.setSelection(etRewardContent.getText().length());
        }
    }

    /**
     * When the input gains focus while the face panel is open, the panel is closed and the flag
     * reset; the keyboard itself comes from the focus change.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.isFocused() && !isKeybordShow) {
            btnRewardFace.setBackgroundResource(R.drawable.conversation_face);
            mFaceLayout.setVisibility(View.GONE);
            isKeybordShow = true;
        }
    }

    /**
     * Dispatches by view id; every view given this listener in initView has its own case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // TextUtils.isEmpty tests the raw text, so whitespace-only input is still sent.
                if (TextUtils.isEmpty(etRewardContent.getText())) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // PID is set only by "回复他/她" and is cleared once the comment is sent.
                    if (!StringUtil.isEmpty(PID)) {
                        RewardHelper.getInstance(this).sendRewardComment(rewardId, etRewardContent.getText().toString(),
                                PID, rewardSendListener);
                    } else {
                        RewardHelper.getInstance(this).sendRewardComment(rewardId, etRewardContent.getText().toString(),
                                "", rewardSendListener);
                    }
                    // The input, reply target, keyboard and face panel are reset right after the
                    // request is made, before its result arrives in rewardSendListener.
                    PID = null;
                    etRewardContent.setText("");
                    CommonUtil.hideInput(this);
                    if (mFaceLayout != null) {
                        btnRewardFace.setBackgroundResource(R.drawable.conversation_face);
                        mFaceLayout.setVisibility(View.GONE);
                        isKeybordShow = true;
                    }

                }
                break;
            // The face button toggles between the panel and the keyboard; its background shows the
            // input a tap switches to.
            case R.id.comm_sendface:
                if (isKeybordShow) {// 如果键盘出现则隐藏键盘
                    hideKeybord();
                    btnRewardFace.setBackgroundResource(R.drawable.conversation_keyboard);
                    mFaceLayout.setVisibility(View.VISIBLE);
                } else {// 如果键盘没有显示 则显示键盘
                    btnRewardFace.setBackgroundResource(R.drawable.conversation_face);
                    mFaceLayout.setVisibility(View.GONE);
                    showKeybord();
                }
                break;
            case R.id.comm_sendmsg:
                if (!isKeybordShow) {
                    btnRewardFace.setBackgroundResource(R.drawable.conversation_face);
                    mFaceLayout.setVisibility(View.GONE);
                    isKeybordShow = true;
                }
                break;
            // The user's name is put into the buffer before the request, and setRewardZanl
            // rebuilds the label from the database once the reply is handled. The reply goes to
            // requestListener, which reads it as a like toggle only while neither pull flag is
            // set.
            case R.id.reward_iv_zanl:
                if (!ListUtils.isEmpty(mZanls)) {
                    boolean isBreak = false;
                    // Stops at the first entry from the end whose name differs from the user's, so
                    // at most one prefix is added per tap.
                    for (int i = mZanls.size() - 1; i >= 0 && !isBreak; i--) {
                        if (!StaticData.getInstance().getUserName().equals(mZanls.get(i).getName())) {
                            mZANLSbBuffer.insert(0, StaticData.getInstance().getUserName()).append("、");
                            // 跳出循环
                            break;
                        }
                    }
                } else {
                    if (mZANLSbBuffer == null) {
                        mZANLSbBuffer = new StringBuffer();
                    }
                    mZANLSbBuffer.append(StaticData.getInstance().getUserName());
                }
                RewardHelper.getInstance(this).isOrUnRewardZan(rewardId, requestListener);
                break;
            // Closes the screen and hides the keyboard it may have left open.
            case R.id.imageBtn_left:
                finish();
                CommonUtil.hideInput(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final int pos = position;
        mRewardCommentInfo = mRewardCommentAdapter.getItem(position);
        CharSequence[] stringItems = {"回复他/她", "删除"};
        AlertDialog commentDialog = new AlertDialog.Builder(
                RewardDetailAcitivity.this)
                .setItems(stringItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                CommonUtil.showInput(RewardDetailAcitivity.this, etRewardContent);
                                PID = mRewardCommentInfo.getPID();
                                PNAME = mRewardCommentInfo.getPNAME();
                                etRewardContent.setText("@" + PNAME);
                                etRewardContent.setSelection(etRewardContent.getText().toString().length());
                                break;
                            case 1:
                                CommentId = mRewardCommentInfo.getID();
                                new SingleActionSheet(RewardDetailAcitivity.this).setTitle("删除此评论后，将无法恢复！")
                                        .setContent("删除").setCancel("取消").setActionSheetCancel(null)
                                        .setActionSheetSelected(new SingleActionSheet.ActionSheetSelected() {
                                            @Override
                                            public void onSelectedClick() {
                                                mRewardCommentAdapter.removeItem(pos, CommentId);
                                                RewardHelper.getInstance(RewardDetailAcitivity.this).deleteRewardComment(CommentId, rewardCommentDeleteListener);
                                            }
                                        })
                                        .show();
                                break;

                        }
                    }
                }).create();
        commentDialog.show();
        return false;
    }

    /**
     * "0" as the start id asks the server for the first page.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        isRefresh = true;
        RewardHelper.getInstance(this).getRewardCommentList(rewardId, "0", requestListener);
    }

    /**
     * The ID of the last item in the most recently loaded list is sent as the cursor for the next
     * page. With no list, the empty page is shown and the footer is closed through the handler.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        isLoadMore = true;
        if (!ListUtils.isEmpty(mRewardCommentInfos)) {
            String mid = mRewardCommentInfos.get(mRewardCommentInfos.size() - 1).getID();
            RewardHelper.getInstance(this).getRewardCommentList(rewardId, mid, requestListener);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "没有更多评论信息"));
        }
    }
    /**
     * The RET code from the reply picks the outcome. 0 removes the stored comment by CommentId,
     * writes zcount - 1 as the comment count and posts the success text; 1 posts the failure text;
     * other codes post nothing. The handler then writes the adapter's count again when it is above
     * zero.
     */
    private RequestListener<ResponseBean> rewardCommentDeleteListener = new RequestListener<ResponseBean>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(ResponseBean bean) {
            try {
                int RET = Integer.valueOf(RewardHelper.getSendRewardRET(bean.json));
                switch (RET) {
                    case 0:
                        DbUtil.getDatabase(RewardDetailAcitivity.this,
                                "").deleteRewardCommentInfoByPID(CommentId);
                        DbUtil.getDatabase(RewardDetailAcitivity.this,
                                "").updateRewardInfoCommentCountByRewardId(rewardId, (zcount - 1));
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_COMMENT_DELETE_SUCCESS_FALG, "删除成功"));

                        break;
                    case 1:
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_COMMENT_DELETE_SUCCESS_FALG, "删除失败"));
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * A reply that parses to null or has RET 1 shows the failure toast. RET 0 stamps the comment
     * with the class id and rewardId, stores it and hands it to the handler; other RET values post
     * nothing.
     */
    private RequestListener<ResponseBean> rewardSendListener = new RequestListener<ResponseBean>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(ResponseBean bean) {
            try {
                RewardCommentInfo rewardCommentInfo = RewardHelper.getSendRewardCommentInfo(bean.json);
                if (rewardCommentInfo == null) {
                    mHandler.sendEmptyMessage(HANDLER_COMMENT_FAILURE_FALG);
                } else {
                    int RET = rewardCommentInfo.getRET();
                    switch (RET) {
                        case 0:
                            rewardCommentInfo.setCLSID(StaticData.getInstance().getClassid());
                            rewardCommentInfo.setREWARDID(rewardId);
                            DbUtil.getDatabase(RewardDetailAcitivity.this,
                                    "").addRewardCommentInfo(rewardCommentInfo);
                            mHandler.sendMessage(mHandler.
                                    obtainMessage(HANDLER_COMMENT_SUCCESS_FALG, rewardCommentInfo));
                            break;
                        case 1:
                            mHandler.sendEmptyMessage(HANDLER_COMMENT_FAILURE_FALG);
                            break;
                        default:
                            break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Shared by both pull directions and by the like toggle; isRefresh and isLoadMore pick the
     * branch in onComplete. onStart pauses the calling thread for 3000 ms.
     */
    private RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {

        @Override
        public void onStart() {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(ResponseBean bean) {
            try {
                // An empty body gives a generic error, a body of "0" or "1" shows bean.errorMsg,
                // and "[]" shows the empty page; anything else is parsed as a comment list.
                if (isRefresh) {
                    if (StringUtil.isEmpty(bean.json)) {
                        mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "哎哟！出错了"));
                    } else if ("0".equals(bean.json) || "1".equals(bean.json)) {
                        mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, bean.errorMsg));
                    } else if ("[]".equals(bean.json)) {
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "暂无评论信息"));
                    } else {
                        mRewardCommentInfos = RewardHelper.getRewardCommentInfoList(bean.json);
                        if (!ListUtils.isEmpty(mRewardCommentInfos)) {
                            // The stored comments for this reward are deleted and replaced by the
                            // new page, so the cache matches the first page the server returned.
                            DbUtil.getDatabase(RewardDetailAcitivity.this,
                                    "").deleteRewardCommentInfoByRewardID(rewardId);
                            // Each parsed comment is copied field by field into a new object
                            // stamped with rewardId and the class id; only the copies are stored,
                            // and mRewardCommentInfos keeps the parsed objects for the handler.
                            for (int i = 0; i < mRewardCommentInfos.size(); i++) {
                                RewardCommentInfo commentInfo = new RewardCommentInfo();
                                commentInfo.setID(mRewardCommentInfos.get(i).getID());
                                commentInfo.setCONTENT(mRewardCommentInfos.get(i).getCONTENT());
                                commentInfo.setPID(mRewardCommentInfos.get(i).getPID());
                                commentInfo.setPNAME(mRewardCommentInfos.get(i).getPNAME());
                                commentInfo.setPHEADURL(mRewardCommentInfos.get(i).getPHEADURL());
                                commentInfo.setZID(mRewardCommentInfos.get(i).getZID());
                                commentInfo.setZNAME(mRewardCommentInfos.get(i).getZNAME());
                                commentInfo.setZHEADURL(mRewardCommentInfos.get(i).getZHEADURL());
                                commentInfo.setCREATETIME(mRewardCommentInfos.get(i).getCREATETIME());
                                commentInfo.setREWARDID(rewardId);
                                commentInfo.setCLSID(StaticData.getInstance().getClassid());
                                DbUtil.getDatabase(RewardDetailAcitivity.this,
                                        "").addRewardCommentInfo(commentInfo);
                            }
                            mHandler.sendEmptyMessage(LIST_PULL_DOWN_FALG);
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "暂无评论信息"));
                        }
                    }
                } else if (isLoadMore) {
                    if (StringUtil.isEmpty(bean.json)) {
                        mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "哎哟！出错了"));
                    } else if ("0".equals(bean.json) || "1".equals(bean.json)) {
                        mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, bean.errorMsg));
                    } else if ("[]".equals(bean.json)) {
                        mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "没有更多评论"));
                    } else {
                        mRewardCommentInfos = RewardHelper.getRewardCommentInfoList(bean.json);
                        if (!ListUtils.isEmpty(mRewardCommentInfos)) {
                            mHandler.sendEmptyMessage(LIST_PULL_UP_FALG);
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "没有更多评论"));
                        }
                    }
                } else {
                    // Any RET other than "0" shows the error page, and the like label is not
                    // changed.
                    if ("0".equals(RewardHelper.getSendRewardRET(bean.json))) {
                        // Type 0 means the like was added: the ZANLS row is stored and ZCOUNT plus
                        // one is written. Type 1 means it was removed: ZCOUNT minus one is written
                        // and the current user's row for this reward is deleted. -1 shows the
                        // error page. ZCOUNT is read from mRewardInfo, which is loaded once when
                        // the screen opens.
                        int type = RewardHelper.getRewardZANLType(bean.json);
                        ZANLS zanls = RewardHelper.getRewardZANLInfo(bean.json);
                        switch (type) {
                            case 0:
                                zanls.setRewardId(rewardId);
                                DbUtil.getDatabase(RewardDetailAcitivity.this,
                                        "").addRewardZANLSInfo(zanls);
                                DbUtil.getDatabase(RewardDetailAcitivity.this,
                                        "").updateRewardInfoZanlCountByRewardId(rewardId, mRewardInfo.getZCOUNT() + 1);
                                mHandler.sendEmptyMessage(HANDLER_ZNALS_SUCCESS_FALG);
                                break;
                            case 1:
                                DbUtil.getDatabase(RewardDetailAcitivity.this,
                                        "").updateRewardInfoZanlCountByRewardId(rewardId, mRewardInfo.getZCOUNT() - 1);
                                DbUtil.getDatabase(RewardDetailAcitivity.this,
                                        "").deleteRewardZANLSInfoByUserID(rewardId, StaticData.getInstance().getUserID());
                                mHandler.sendEmptyMessage(HANDLER_ZNALS_FAILURE_FALG);
                                break;
                            case -1:
                                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "哎哟！出错了"));
                                break;
                            default:
                                break;
                        }
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "网络或服务器出错了"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
