/*
 * Shows a class's feed of posts in a pull-to-refresh list, loading pages of TD records over HTTP
 * and keeping a per-class cache. onCreate builds the views, then InitAndLoadData reads the user
 * and role, picks the current classId (a teacher's first class or the student's own class),
 * registers a broadcast receiver and asks for the first page. getTrendsData sends an async request
 * whose listener stores the parsed page in mDtList and posts a message tagged with the request
 * type and classId. The handler merges that page into mDtAllList, which TrendsAdapter draws, and
 * into mGetDtAllMap, which changeClass reuses when a teacher switches classes in the sliding
 * drawer.
 */
package com.bratanor.edusun.friendlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.SlidingDrawerSelectClass;
import com.bratanor.data.DataCache;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.main.document.MainDocumentActivity;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.LogUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.IMLT;
import com.bratanor.xml.bean.TD;
import com.bratanor.xml.bean.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Trends_MainActivity extends BaseActivity {
    private static final String TAG = Trends_MainActivity.class.getSimpleName();

    /**
     * Wraps the list. Its pull-down and auto fetch-more callbacks both end in getTrendsData.
     */
    private ZonePullDownView pullDownView;
    private ScrollOverListView listView;
    private RelativeLayout at_me;
    private RelativeLayout tip;
    private RoundedImageView iv_head;

    private TrendsAdapter adapter;
    private UserInfo info;
    /**
     * The TD bound most recently in getView. It is overwritten on every row bind, so it only holds
     * meaning inside that call.
     */
    private TD child;
    /**
     * Error text from the latest response. Handler case 4 shows it in a toast.
     */
    private String returnMsg;
    /**
     * For teachers, parallel arrays of class ids and names. The drawer's selection index picks an
     * entry of classIdList.
     */
    private String[] classIdList;
    private String[] classNames;


    private ProgressBar pb;
    private String classId = "";//当前班级ID
    /**
     * Page size sent with every request.
     */
    private String pase = "10";
    private int mListSize = 0;//刷新增量时，List的大小
    /**
     * DTID of the last loaded post, used as the cursor for the next page. "0" asks for the newest
     * page.
     */
    private String mMixId = "0";//刷新增量时，List最后一条数据ID

    public List<String> loalDtList = new ArrayList<String>();
    private TrendsZanAdapter mTzAdapter;//点赞回复列表
    private TrendMainGridViewAdapter mTgvAdapter;//动态图片列表
    private ImageLoader imageLoaderd = null;//加载图片对象
    private PopupWindow writerTrendsPopup = null;
    private SlidingDrawerSelectClass classAdapter;//切换班级列表        
    private SlidingDrawer mDrawer;
    private ListView list;
    private ImageButton imbg;

    /**
     * Keyed by class id, with values from DataCache.getCount. Handed to the drawer's class list
     * adapter, which redraws when it changes.
     */
    private Map<String, Integer> spaceMap = null;//用来记录每个班级的新动态数量

    private String url = "";//头像地址

    //httpmessage
    private HttpFactory mHttpFactory;
    /**
     * Per-class cache of loaded posts. changeClass uses it to show a class again without a
     * request.
     */
    private Map<String, List<TD>> mGetDtAllMap;
    /**
     * The same instance is handed to TrendsAdapter, so it is only changed in place
     * (clear/addAll/remove), never reassigned.
     */
    private List<TD> mDtAllList;
    /**
     * The last page parsed by the request listener. The handler cases then read it.
     */
    private List<TD> mDtList;
    /**
     * Role string from StaticData. "2" is handled as teacher and "3" as student, and "1"/"4" only
     * affect the avatar.
     */
    private String userType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pullrefresh);
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        // These collections and the image loader must exist before initView, because the adapter
        // created there keeps the mDtAllList instance and rows use imageLoaderd.
        mGetDtAllMap = new HashMap<String, List<TD>>();
        mDtAllList = new ArrayList<TD>();
        mDtList = new ArrayList<TD>();
        child = new TD();
        imageLoaderd = new ImageLoader(Trends_MainActivity.this, 2);
        spaceMap = new HashMap<String, Integer>();
        initView();
        // Must follow initView: loading hides mDrawer, fills its list and sets iv_head, all of
        // which are looked up in initView.
        InitAndLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user record. url is replaced only when it was already non-empty and the
        // stored head URL differs, so an empty url stays empty.
        if (getInfo()) {
            if (!"".equals(url)) {
                if (!url.equals(info.getHeadUrl())) {
                    url = info.getHeadUrl();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Builds the list with a header holding the "at me" entry, the user avatar and the empty-feed
     * tip, and wires the pull, idle, click and drawer listeners.
     */
    private void initView() {
        pullDownView = (ZonePullDownView) findViewById(R.id.trends_main_listView);
        pb = (ProgressBar) findViewById(R.id.trends_main_pgbar);
        pullDownView.enablePullDown(true);
        pullDownView.enableAutoFetchMore(true, 0);
        listView = pullDownView.getListView();
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setPadding(0, 0, 0, 0);

        LinearLayout headView = (LinearLayout) LayoutInflater.from(Trends_MainActivity.this).inflate(R.layout.list_item_header, null);
        at_me = (RelativeLayout) headView.findViewById(R.id.rl_zone_atme);
        iv_head = (RoundedImageView) headView.findViewById(R.id.iv_zone_head);
        iv_head.setBorderWidth(8);
        tip = (RelativeLayout) headView.findViewById(R.id.bg_tip);
        pullDownView.setListViewHeader(headView);
        adapter = new TrendsAdapter(this, mDtAllList);
        listView.setAdapter(adapter);
        pullDownView.notifyDidDataLoad(false);
        pullDownView.setOnPullDownListener(new ZonePullDownView.OnPullDownListener() {

            // Refresh asks for the newest page (cursor "0") as type 3. Handler case 3 then
            // replaces the whole list.
            @Override
            public void onRefresh() {
                // 下拉刷新
                // 加载最新
                getTrendsData(3, classId, "0", pase);
            }

            @Override
            public void onLoadMore() {
                // 加载更多
                // 获取后面的数据
                if (mDtAllList != null && mDtAllList.size() > 0) {
                    mListSize = mDtAllList.size();
                    // For example, with 10 posts shown, the 10th post's DTID becomes the cursor
                    // and the server returns the page after it as type 2.
                    mMixId = mDtAllList.get(mListSize - 1).getDTID();
                    getTrendsData(2, classId, mMixId, pase);
                } else {
                    pullDownView.notifyDidLoadMore(false);
                }
            }

        });
        pullDownView.setOnListViewIdleListener(new ZonePullDownView.OnListViewIdleListener() {
            @Override
            public void onIdle(int mFirstVisibleItem, int visibleItemCount) {
                try {
                    Thread.sleep(20);
                    listView.requestLayout();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg3, the row id, is used rather than arg2 because the header view shifts list
                // positions by one. The id comes from TrendsAdapter.getItemId, which equals the
                // index in mDtAllList.
                TD dt = mDtAllList.get((int) arg3);
                // The chosen post is passed through a static field of CommTrendsInfoActivity, not
                // through the intent. Request code 1 makes onActivityResult reload when that
                // screen returns RESULT_OK with a class id.
                CommTrendsInfoActivity.dtItem = dt;
                dt.getCOMLS();
                Intent intent = new Intent(Trends_MainActivity.this, CommTrendsInfoActivity.class);
                intent.putExtra("mClassId", classId);
                startActivityForResult(intent, 1);
            }
        });

        at_me.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the posts that mention the user for the current class, with flag "0".
                Intent intent = new Intent(Trends_MainActivity.this, TrendsAtMeActivity.class);
                intent.putExtra("mClassId", classId);
                intent.putExtra("mFlag", "0");
                startActivity(intent);
            }
        });


        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the profile screen for the logged-in user's id.
                startActivity(new Intent(Trends_MainActivity.this, MainDocumentActivity.class)
                        .putExtra("id", StaticData.getInstance().getUserID()));

            }
        });

        InitSlidingDrawer();


    }

    /**
     * Only swaps the handle's arrow drawable on open and close. The class list adapter is attached
     * later in InitAndLoadData, and only for teachers with more than one class.
     */
    private void InitSlidingDrawer() {

        imbg = (ImageButton) findViewById(R.id.handle);
        mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        list = (ListView) findViewById(R.id.class_and_grade_list);
        mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                imbg.setBackgroundResource(R.drawable.ic_slide_right_arrow_selector);
            }
        });
        mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                imbg.setBackgroundResource(R.drawable.ic_slide_left_arrow_selector);
            }
        });

        mDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollEnded() {
            }

            @Override
            public void onScrollStarted() {

            }
        });


    }

    /**
     * Looks up the logged-in user in the local database and refreshes the info field. Returns
     * false with a toast when no record exists; getView builds no rows while info is null.
     */
    private boolean getInfo() {
        boolean b = true;
        info = DbUtil.getDatabase(this, "").getUserInfoById(
                StaticData.getInstance().getUserID());//查询个人信息
        if (info == null) {
            Toast.makeText(this, "用户信息获取失败!", Toast.LENGTH_LONG).show();
            b = false;
        }
        return b;
    }

    private void InitAndLoadData() {

        if (getInfo()) {

            userType = StaticData.getInstance().getRoleType();
            if (userType != null && !userType.equals("")) {
                // The receiver is registered only here, once a role is known. That is why
                // onDestroy checks msgReciver for null before unregistering.
                register();//注册广播接收器
                url = info.getHeadUrl();
                //区分教师和学生id
                if (userType.equals("2")) {//教师				

                    classIdList = StaticData.getInstance().getTeacher_CLID();
                    classNames = StaticData.getInstance().getTeacher_CLName();
                    // A teacher with no classes returns before any request, leaving classId as "".
                    if (classIdList.length == 0) {
                        return;
                    }
                    for (int i = 0; i < classIdList.length; i++) {
                        // Seeds each class's unread count so the drawer can show it from the
                        // start.
                        spaceMap.put(classIdList[i], DataCache.getCount(Trends_MainActivity.this, classIdList[i]));//设置每个班级新动态数量
                    }
                    classId = String.valueOf(classIdList[0]);
                    // The drawer is only useful with more than one class. With exactly one, it is
                    // hidden and the first class is fixed.
                    if (classIdList.length > 1) {
                        classAdapter = new SlidingDrawerSelectClass(this, handler, classNames, classIdList, spaceMap);
                        list.setAdapter(classAdapter);
                    } else {
                        mDrawer.setVisibility(View.GONE);
                    }


                } else if (userType.equals("3")) {//学生
                    classId = StaticData.getInstance().getClassid();
                    mDrawer.setVisibility(View.GONE);
                }

                if (url == null || "".equals(url)) {
                    if ("2".equals(userType) || "4".equals(userType)) {
                        iv_head.setImageResource(R.drawable.icon_head_big);
                    } else if ("1".equals(userType) || "3".equals(userType)) {
                        iv_head.setImageResource(R.drawable.icon_head_big);
                    }
                }
                // "-1" is the value treated as a failed class id lookup, so no request is sent for
                // it.
                if (classId.equals("-1")) {
                    Toast.makeText(this, "班级ID获取失败!", Toast.LENGTH_LONG).show();
                } else {
                    // Resets the cursor so that the first load, type 1, starts from the newest
                    // post and shows the progress bar.
                    mMixId = "0";
                    getTrendsData(1, classId, mMixId, pase);
                }

            } else {
                Toast.makeText(this, "用户类型信息获取失败!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 获取动态数据
     */
    private void getTrendsData(final int type, final String classId, String mixId , String page) {
        GetTrendsDataRequestParam param = new GetTrendsDataRequestParam(classId, mixId, page, null, "L");
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			
			@Override
            public void onStart(){
            	if(type == 1){
            		handler.sendEmptyMessage(0);
            	}
            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                // An empty errorMsg counts as success. Any other text goes to case 4, which closes
                // every loading state and shows the text.
                if (returnMsg.equals("")) {
                   		mDtList = bean.resolveToList(TD.class);
                   		// A null parse result goes to case 7, with the type in arg1 so that the
                   		// matching loading state can be closed.
                   		if (mDtList == null) {
							Message msg = handler.obtainMessage();
							msg.what = 7;
							msg.arg1 = type;
							handler.sendMessage(msg);
						} else {
	                   		
	                   		if (type == 1) {//加载最新
	                   			handler.sendMessage(handler.obtainMessage(1, classId));
	                   		} else if (type == 2) {//加载后面的数据
	                   			handler.sendMessage(handler.obtainMessage(2, classId));
	                   		} else if (type == 3) {//加载最新
	                   			handler.sendMessage(handler.obtainMessage(3, classId));
	                   		}
	
						}
						
                } else {
					handler.sendEmptyMessage(4);
				}
            }
        };
        mHttpFactory.getTrendsDataHelper().asyncGetDTALLTrendsData(
				mHttpFactory.getPool(), param, listener);
    }

    /**
     * Draws whatever list it was built with (mDtAllList). Rows also read the outer info, tip and
     * imageLoaderd fields.
     */
    class TrendsAdapter extends BaseAdapter {

        private List<TD> dtListView = new ArrayList<TD>();
        private Context mContext;

        public TrendsAdapter(Context c, List<TD> mlist) {
            mContext = c;
            this.dtListView = mlist;
        }

        @Override
        public int getCount() {
            return dtListView.size();
        }

        @Override
        public Object getItem(int position) {
            return dtListView.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the position lets the item click listener index mDtAllList by row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHoler holder;
            if (info != null) {
                // Rows are inflated only when no recycled view is given. Otherwise the holder
                // stored in the tag is reused.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.list_item, null);

                    holder = new ViewHoler();

                    holder.imageViewUserIcon = (RoundedImageView) convertView
                            .findViewById(R.id.ImageViewUserIcon);
                    holder.iextViewUserName = (TextView) convertView
                            .findViewById(R.id.TextViewUserName);
                    holder.textViewPulTime = (TextView) convertView
                            .findViewById(R.id.TextViewPulTime);
                    holder.textViewSummary = (TextView) convertView
                            .findViewById(R.id.TextViewSummary);
                    holder.imgLaouttwo = (LinearLayout) convertView.findViewById(R.id.imgLaout_two);
                    holder.gridView = (GridView) convertView.findViewById(R.id.list_item_grid);
                    holder.gridTv = (TextView) convertView.findViewById(R.id.gridview_textview);

                    // The image grid is made non-clickable and disabled so that it does not handle
                    // taps itself.
                    holder.gridView.setClickable(false);
                    holder.gridView.setPressed(false);
                    holder.gridView.setEnabled(false);

                    holder.zanListView = (ListView) convertView.findViewById(R.id.trends_main_zan_listview);
                    holder.zanListView.setSelector(new ColorDrawable(0));
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHoler) convertView.getTag();
                }
                child = dtListView.get(position);
                // A post is drawn only if it has text or an image list. Otherwise the header tip
                // is shown instead. The tip is one shared header view, so the last row bound
                // decides whether it is visible.
                if (child != null && (!child.getCNT().equals("") || child.getIMLT() != null)) {
                    tip.setVisibility(View.GONE);
                    final List<IMLT> imgsList = child.getIMLT();
                    // Each bind creates a fresh like/reply adapter for this post. The reference
                    // kept in mTzAdapter is replaced every time.
                    mTzAdapter = new TrendsZanAdapter(mContext, child, imageLoaderd);
                    holder.zanListView.setAdapter(mTzAdapter);

                    mTzAdapter.setFlag("0");

                    // Both role groups get the same small default avatar. Any other UTYPE keeps
                    // whatever image the recycled row had.
                    if (child.getUTYPE().equals("2") || child.getUTYPE().equals("4")) {
                        holder.imageViewUserIcon.setImageResource(R.drawable.icon_head_small);
                    } else if (child.getUTYPE().equals("1") || child.getUTYPE().equals("3")) {
                        holder.imageViewUserIcon.setImageResource(R.drawable.icon_head_small);
                    }

                    if (child.getHDURL() != null && !child.getHDURL().equals("")) {
                        String userHdUrl = child.getHDURL().replaceAll("\\s", "");//新的为空格特殊处理
                        if (!userHdUrl.endsWith(".jpg")) {
                            userHdUrl += ".jpg";
                        }
                    }
                    // The click reads dtListView at the captured position when tapped, so it opens
                    // the author of the post this row was last bound to.
                    holder.imageViewUserIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Trends_MainActivity.this, MainDocumentActivity.class)
                                    .putExtra("id", dtListView.get(position).getAUTHID()));
                        }
                    });


                    // An empty name or time leaves the recycled view's previous text in place.
                    if (!child.getAUTHNM().equals("")) {
                        holder.iextViewUserName.setText(child.getAUTHNM());
                    }
                    if (!child.getPHTIME().equals("")) {
                        holder.textViewPulTime.setText(AllUtill.getFormatTime(child.getPHTIME()));
                    }


                    if (!child.getCNT().equals("")) {
                        // Turns expression codes in the post text into a spannable string before
                        // display.
                        holder.textViewSummary.setText(ExpressionUtil
                                .convertNormalStringToSpannableString(mContext,
                                        child.getCNT()));
                    } else {
                        holder.textViewSummary.setText("暂无发表内容...");
                    }

                    if (imgsList != null && imgsList.size() > 0) {
                        holder.imgLaouttwo.setVisibility(View.VISIBLE);
                        // One image gets a single full-width column; more get three columns. For
                        // example, 4 images lay out as rows of 3 and 1.
                        if (imgsList.size() == 1) {
                            holder.gridView.setNumColumns(1);

                        } else {
                            holder.gridView.setNumColumns(3);
                        }
                        mTgvAdapter = new TrendMainGridViewAdapter(mContext, imgsList, imageLoaderd);
                        holder.gridView.setAdapter(mTgvAdapter);
                    } else {
                        holder.imgLaouttwo.setVisibility(View.GONE);
                    }


                } else {
                    tip.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Holds a row's child views in its tag, so findViewById runs only when a row is inflated.
         */
        class ViewHoler {
            public RoundedImageView imageViewUserIcon;
            public TextView iextViewUserName;
            public TextView textViewPulTime;
            public TextView textViewSummary;
            public TextView gridTv;
            public LinearLayout imgLaouttwo;
            public GridView gridView;

            public ListView zanListView;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0 and 1 are handled the same way: switch to the returned class id, empty
        // the shown list, and reload from the newest post as type 1.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle arg = data.getExtras();
                        if (arg != null) {
                            String id = arg.getString("mClassId");
                            classId = id;
                            mDtAllList.clear();
                            adapter.notifyDataSetChanged();
                            getTrendsData(1, id, "0", pase);

                        }
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle arg = data.getExtras();
                        if (arg != null) {
                            String id = arg.getString("mClassId");
                            classId = id;
                            mDtAllList.clear();
                            adapter.notifyDataSetChanged();
                            getTrendsData(1, id, "0", pase);

                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //界面处理消息   
    Handler handler = new Handler() {
        // Runs on the main thread and applies what the request listener and receiver report. 0
        // shows progress; 1, 2 and 3 merge a page; 4 reports an error; 5 and 6 redraw the feed or
        // the class list; 7 handles an unparsable page; MSG_SELECT_CLASS switches class.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    pb.setVisibility(View.VISIBLE);
                }
                break;
                case 1: {
                    // A reply for a class that is no longer shown only ends its progress bar.
                    if (!classId.equals(msg.obj)) {
                        pb.setVisibility(View.GONE);
                        break;
                    }
                    // First load replaces the shown list, moves the cursor to the last post and
                    // caches the page for this class.
                    mDtAllList.clear();
                    mDtAllList.addAll(mDtList);
                    mListSize = mDtAllList.size();
                    mMixId = mDtAllList.get(mListSize - 1).getDTID();
                    // The cache stores the mDtList page object itself, not a copy of mDtAllList.
                    mGetDtAllMap.put(classId,mDtList);
                    pb.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidDataLoad(false);
                    //请求之后  置零
                    refreshNum();
               }
                break;

                case 2: {
                    // A stale load-more reply only closes the footer, leaving the list untouched.
                    if (!classId.equals(msg.obj)) {
                        pullDownView.notifyDidLoadMore(false);
                        break;
                    }
                    mDtAllList.addAll(mDtList);
                    mListSize = mDtAllList.size();
                    mMixId = mDtAllList.get(mListSize - 1).getDTID();
                    // Appends the page to this class's cached list, creating the entry when the
                    // class has no cache yet.
                    if (mGetDtAllMap.get(classId) == null) {
                        mGetDtAllMap.put(classId,mDtList);
                    } else {
                        mGetDtAllMap.get(classId).addAll(mDtList);
                    }

                    adapter.notifyDataSetChanged();
					pullDownView.notifyDidLoadMore(false);
					break;
				}
				case 3: {
					if (!classId.equals(msg.obj)) {
						pullDownView.notifyDidRefresh(false);
						break;
					}
					mDtAllList.clear();
					mDtAllList.addAll(mDtList);
					mListSize = mDtAllList.size();
					mMixId = mDtAllList.get(mListSize - 1).getDTID();
					// Refresh discards the older cached pages so that the cache matches the
					// freshly shown first page.
					mGetDtAllMap.remove(classId);
					mGetDtAllMap.put(classId,mDtList);
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidRefresh(false);
                    //请求之后  置零
                    refreshNum();

                }
				break;
				// Closes all three loading states because the failed request's type is not carried
				// in this message.
				case 4: {
					pb.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					pullDownView.notifyDidLoadMore(false);
					pullDownView.notifyDidRefresh(false);
					Toast.makeText(Trends_MainActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
				}
				break;
				case 5: {
					adapter.notifyDataSetChanged();
				}
				break;
				case 6: {
					if (classAdapter != null) {
						classAdapter.notifyDataSetChanged();
					}
				}
				break;
				case 7: {
   					// Closes only the loading state that matches the request type. A first load
   					// also empties the list.
   					int type = msg.arg1;
					if (type == 1) {
						pb.setVisibility(View.GONE);
						mDtAllList.clear();
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidDataLoad(false);
					} else if (type == 2) {
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidLoadMore(false);
					} else if (type == 3) {
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(false);
					}
				}
				break;


                // arg1 is the index of the chosen class in classIdList. After closing the drawer
                // and setting classId, changeClass decides between cache and network.
                case SlidingDrawerSelectClass.MSG_SELECT_CLASS: {
                    try {
                        mDrawer.close();
                        classAdapter.notifyDataSetChanged();
                        classId = classIdList[msg.arg1];
                        //重新加载用户列表
                        changeClass();
                    } catch (Exception e) {
                    }
                }
                break;

            }
        }
    };

    //清空切换班级新动态数量
    private void refreshNum() {
        // Clears the stored new-post count for the current class, and mirrors it as 0 in spaceMap
        // so that the class list redraws without a badge count.
        DataCache.addCount(Trends_MainActivity.this, classId, false);//切换班级清空对应班级
        spaceMap.put(classId, 0);
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the selected class from cache when it has cached posts and DataCache reports no new
     * ones. Otherwise it fetches the newest page. For example, a count of 3 triggers a type 1
     * load, while 0 with a cached list swaps it in with no request.
     */
    private void changeClass() {
        List<TD> getClassID = new ArrayList<TD>();
        // The empty list created above is replaced by the cache lookup, which may be null.
        getClassID = mGetDtAllMap.get(classId);
        if (getClassID == null || getClassID.isEmpty() || getClassID.size() == 0) {
            //没有缓存，加载更新
            getTrendsData(1, classId, "0", pase);
        }else{
            int count = DataCache.getCount(Trends_MainActivity.this, classId);//查询对应班级新动态数量
            if (count > 0) {
                //相应班级有新动态发表，加载最新
                getTrendsData(1, classId, "0", pase);
            } else {
                //没有新动态发表，显示缓存数据
                mDtAllList.clear();
                mDtAllList.addAll(getClassID);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    public void getInputMethodManager() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, hiding it when it was not forced open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public String getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        // Current local time formatted as date and time to the second.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateformat.format(date);
    }


    /**
     * Activity destroy
     */
    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "Trend_MainActivity>>>destroy");

        // 图片内存缓存队列释放
        if (imageLoaderd != null) {
            // Releases the loader's image cache before dropping it, so rows must not be drawn
            // after this.
            imageLoaderd.clearCache();
            imageLoaderd = null;
        }

        // 去掉软键盘等界面
        if (writerTrendsPopup != null) {
            if (writerTrendsPopup.isShowing()) {
                writerTrendsPopup.dismiss();
            }
            writerTrendsPopup = null;
        }

        // Null only when InitAndLoadData never reached register, for example when the user or role
        // lookup failed.
        if (msgReciver != null) {
            unregisterReceiver(msgReciver);
            msgReciver = null;
        }

        super.onDestroy();
    }

    private MsgReciver msgReciver;

    /**
     * Reuses an existing receiver object but registers it on each call. It listens for
     * unread-count changes, deleted posts and like/reply count changes.
     */
    private void register() {
        if (msgReciver == null) {
            msgReciver = new MsgReciver();
        }
        IntentFilter inf = new IntentFilter();
        inf.addAction("space");
        inf.addAction("delete");
        inf.addAction("refresh_zan_reply_num");
        registerReceiver(msgReciver, inf);
    }

    class MsgReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if ("space".equals(intent.getAction())) {
                // Re-reads every class's unread count and asks the handler to redraw the class
                // list. Students have no classIdList, so they ignore it.
                if (classIdList != null && classIdList.length > 0) {
                    for (int i = 0; i < classIdList.length; i++) {
                        spaceMap.put(classIdList[i], DataCache.getCount(Trends_MainActivity.this, classIdList[i]));
                    }
                    handler.sendEmptyMessage(6);
                }
            } else if ("delete".equals(intent.getAction())) {
                // Removes the first shown post whose DTID matches, along with the entry at the
                // same index in the current class's cached list.
                String dtid = intent.getStringExtra("dtid");
                for (int i = 0; i < mDtAllList.size(); i++) {
                    if (dtid.equals(mDtAllList.get(i).getDTID())) {
                        mDtAllList.remove(i);
                        mGetDtAllMap.get(classId).remove(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if ("refresh_zan_reply_num".equals(intent.getAction())) {
                // Like and reply counts live on the TD objects, so a redraw is enough to show new
                // numbers.
                adapter.notifyDataSetChanged();
            }
        }
    }


}
