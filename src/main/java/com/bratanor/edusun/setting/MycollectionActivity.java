/*
 * Shows the user's saved items in a pull-to-refresh list, with keyword search, paging, link
 * opening and delete. Pull gestures and the search debounce thread call getCollectionList, whose
 * callback fills mNqAllList and posts a message code to a main-looper handler that notifies the
 * adapter and ends the pull animation. The adapter holds the same list object as the activity, so
 * changes to mNqAllList are what the list draws once notifyDataSetChanged runs. isLoadMore decides
 * whether a response appends or replaces, so it must be set before the request is sent. Deletion
 * follows the same request-then-message path with its own codes.
 */
package com.bratanor.edusun.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.activity.SchoolNewsDetailActivity;
import com.bratanor.edusun.setting.model.CollectionModel;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.ClearEditText;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener only for the back button, and as refresh listener for both pull
 * directions.
 */
public class MycollectionActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private Button mBackBtn;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private CollectionAdapter adapter;
    private DisplayImageOptions options;
    private TextView mEmptyView;

    /**
     * Backing list shared by reference with CollectionAdapter; it is changed in place with clear,
     * addAll and remove and never reassigned, which keeps the adapter pointing at the live data.
     */
    private List<CollectionModel> mNqAllList;
    private String returnMsg;
    private ImageLoader imageLoaderd;
    /**
     * Position of the row last tapped or long-pressed; the delete confirmation reads it when OK is
     * pressed.
     */
    private int pos;
    private ClearEditText mEditText;
    /**
     * Milliseconds left in the search debounce window; 0 means no countdown thread is running, and
     * each keystroke resets it to 1000.
     */
    private int typing = 0;
    private String mKeyword;
    /**
     * Paging cursor sent as DATAID: empty for a refresh, the last item's COLID for a load-more.
     */
    private String mMID = null;
    /**
     * Flags for the request in flight; isLoadMore picks append versus replace in the response, and
     * both tell the ERROR branch which pull animation to finish.
     */
    private boolean isLoadMore = false;
    private boolean isRefresh = false;
    /**
     * Message codes passed from the request callbacks to handler.
     */
    private final int REFRESH_SUCC = 1, LOAD_SUCC = 2, ERROR = 3, DEL_SUCC = 6, DEL_FAIL = 7, DEL_ERROR = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection);
        mNqAllList = new ArrayList<CollectionModel>();
        intUI();
        // Starts a pull-down refresh with a 100 ms argument, so the first page is fetched the same
        // way a user's pull would fetch it.
        mRefreshListView.doPullRefreshing(true, 100L);
    }

    private void intUI() {
        mEditText = (ClearEditText) findViewById(R.id.searchEditText);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mKeyword = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: the first keystroke starts one countdown thread, and later keystrokes
                // only push the window back to 1000 ms, so a search runs about one second after
                // typing stops.
                if (typing == 0) {
                    typing = 1000;
                    new Thread(typingCount).start();
                } else {
                    typing = 1000;
                }
            }
        });
        // The image loader is a process-wide singleton; it is initialised here with a default
        // configuration only if nothing else has done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(configuration);
        }
        // Head images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
        // instead of four for ARGB_8888.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoaderd = ImageLoader.getInstance();
        mEmptyView = (TextView) findViewById(R.id.emptyView);
        mBackBtn = (Button) findViewById(R.id.setting_btn_return);
        mBackBtn.setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        mRefreshListView.setScrollLoadEnabled(true);
        mRefreshListView.setOnRefreshListener(this);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDivider(null);
        mListView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(),
                0.5f));
        mListView.setCacheColorHint(0);
        mListView.setFadingEdgeLength(0);

        // The adapter gets mNqAllList itself, not a copy, so list edits made later become visible
        // after notifyDataSetChanged.
        adapter = new CollectionAdapter(this, mNqAllList, imageLoaderd);
        mListView.setAdapter(adapter);
        mListView.setEmptyView(mEmptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn_return:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 查询收藏
     */
    private void getCollectionList(String shkey, String id) {
        // Sends the search keyword and paging cursor as request EDU0251. Only a response whose
        // errorMsg equals the success text is parsed; anything else posts ERROR, with the message
        // left in returnMsg for the toast.
        Map<String, String> param = new HashMap<String, String>();
        param.put("SHKEY", shkey); // 搜索关键字
        param.put("DATAID", id); // 寄存ID，刷新为空，加载为最后一条信息ID

        RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                // over stays 1 when rows came back and drops to 0 for an empty page; the handler
                // uses it to clear the list on refresh or to stop paging on load-more.
                int over = 1;
                returnMsg = bean.errorMsg;
                if (returnMsg.equals("请求成功")) {
                    List<CollectionModel> nqList = bean.resolveToListByGson(bean.success, CollectionModel.class);
                    if (!ListUtils.isEmpty(nqList)) {
                        // A load-more appends after the rows already shown, while a refresh or
                        // search replaces them; an empty page leaves the list untouched here.
                        if (isLoadMore) {
                            mNqAllList.addAll(nqList);
                        } else {
                            mNqAllList.clear();
                            mNqAllList.addAll(nqList);
                        }
                    } else {
                        over = 0;
                    }
                    Message msg;
                    if (isLoadMore) {
                        msg = handler.obtainMessage(LOAD_SUCC);
                        msg.arg1 = over;
                        msg.sendToTarget();
                    } else {
                        msg = handler.obtainMessage(REFRESH_SUCC);
                        msg.arg1 = over;
                        msg.sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(ERROR);
                }
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, requestListener, "EDU0251");
    }

    //删除收藏的消息
    private void deleteCollection(String colId, final int positions) {
        // Sends the collection id as request EDU0252, and the reply's first Status entry decides
        // the outcome, with STATUS "0" meaning deleted. The position travels in arg1 so the
        // handler can drop that row, and any other errorMsg travels in obj for the toast.
        Map<String, String> param = new HashMap<String, String>();
        param.put("COLID", colId);

        RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                final Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功")) {
                    List<Status> li = bean.resolveToListByGson(bean.success, Status.class);
                    String ret = li.get(0).getSTATUS();
                    if ("0".equals(ret)) {
                        msg.what = DEL_SUCC;
                        msg.arg1 = positions;
                    } else {
                        msg.what = DEL_FAIL;
                    }
                } else {
                    msg.what = DEL_ERROR;
                    msg.obj = returnMsg;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, requestListener, "EDU0252");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh restarts from the first page by sending an empty cursor together with the
        // current keyword.
        isRefresh = true;
        mMID = "";
        getCollectionList(mKeyword, mMID);
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The last shown item's COLID is the cursor for the next page; for example, with 20 rows
        // shown, the 20th row's id is sent.
        mMID = mNqAllList.get(mNqAllList.size() - 1).getCOLID();
        isLoadMore = true;
        getCollectionList(mKeyword, mMID);
    }

    // 设置刷新时间
    private void setLastUpdateTime() {
        // Uses the current time, in month-day hour:minute form, as the refresh label.
        String text = DateUtil.getSystemDate("MM-dd HH:mm");
        mRefreshListView.setLastUpdatedLabel(text);
    }

    /**
     * Bound to the main looper, so list changes and view updates triggered by request callbacks
     * run here on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_SUCC:
                    // An empty refresh result clears the rows left from before, letting the empty
                    // view show; a non-empty result was already swapped in by the callback.
                    if (msg.arg1 == 0) {
                        mNqAllList.clear();
                    }
                    adapter.notifyDataSetChanged();
                    mRefreshListView.onPullDownRefreshComplete();
                    isRefresh = false;
                    setLastUpdateTime();
                    // Each successful refresh re-enables paging that an earlier empty load-more
                    // may have switched off.
                    mRefreshListView.setHasMoreData(true);
                    break;
                case LOAD_SUCC:
                    adapter.notifyDataSetChanged();
                    mRefreshListView.onPullUpRefreshComplete();
                    isLoadMore = false;
                    // An empty load-more page means the end is reached, so further pull-up loading
                    // is turned off.
                    if (msg.arg1 == 0) {
                        mRefreshListView.setHasMoreData(false);
                    }
                    break;
                case ERROR:
                    adapter.notifyDataSetChanged();
                    // Only the pull that is in progress is finished; a debounced search sets
                    // neither flag, so in that case no animation is ended.
                    if (isLoadMore) {
                        mRefreshListView.onPullUpRefreshComplete();
                        isLoadMore = false;
                    } else if(isRefresh){
                        mRefreshListView.onPullDownRefreshComplete();
                        isRefresh = false;
                    }
                    // returnMsg is the server message saved by the getCollectionList callback.
                    Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_SHORT).show();
                    break;
                case DEL_SUCC:
                    // arg1 is the position captured when the delete was confirmed; removing by
                    // index shifts every later row up by one.
                    int removeIndex = msg.arg1;
                    mNqAllList.remove(removeIndex);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    break;
                case DEL_FAIL:
                    Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case DEL_ERROR:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 0.2秒检测一次输入状态
    Runnable typingCount = new Runnable() {
        @Override
        public void run() {
            // Countdown: 1000 ms takes five 200 ms sleeps to reach 0; a keystroke after two sleeps
            // sets it back to 1000, so five more sleeps follow. The loop runs on its own thread,
            // so sleeping here does not block the UI.
            while (typing > 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                typing -= 200;
            }
            // The search starts from the first page with an empty cursor and the latest keyword;
            // unless a load-more is in flight, isLoadMore is false, so the response replaces the
            // list and takes the REFRESH_SUCC path.
            getCollectionList(mKeyword, "");
        }
    };

    //收藏信息的适配器
    public class CollectionAdapter extends BaseAdapter {

        /**
         * Same list object as mNqAllList; the adapter only reads it.
         */
        private List<CollectionModel> list;
        private Context context;
        private ImageLoader imageLoader;

        public CollectionAdapter(Context context, List<CollectionModel> list,
                                 ImageLoader imageLoader) {
            super();
            this.context = context;
            this.list = list;
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHoler holder;
            // Rows are recycled: a new row is inflated and its child views are cached in a
            // ViewHoler tag, while a reused row gets the cached views back without findViewById.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getApplicationContext())
                        .inflate(R.layout.list_collection_item, parent, false);
                holder = new ViewHoler();
                holder.headImage = (RoundedImageView) convertView
                        .findViewById(R.id.login_head);
                holder.content_text = (TextView) convertView
                        .findViewById(R.id.collection_content_text);
                holder.content_img = (ImageView) convertView
                        .findViewById(R.id.collection_content_img);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.time = (TextView) convertView.findViewById(R.id.collection_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            final CollectionModel collectionModel = list.get(position);
            String name = collectionModel.getUSERNAME();
            if (!StringUtil.isEmpty(name)) {
                holder.userName.setText(name);
            } else {
                holder.userName.setText("未知用户");
            }
            if (!StringUtil.isEmpty(collectionModel.getHEADURL())) {
                String headurl = "http://" + StaticData.getInstance().GetFileServerIP() + ":"
                        + StaticData.getInstance().getFSPT() + collectionModel.getHEADURL();
                imageLoader.displayImage(headurl, holder.headImage, options);
            } else {
                holder.headImage.setImageResource(R.drawable.icon_head_small);
            }
            String time = collectionModel.getTIME();
            if (!StringUtil.isEmpty(time)) {
                holder.time.setText(time);
            }
            String type = collectionModel.getCTTYPE();
            // CTTYPE picks how the row is shown: "0" is plain text with expression codes turned
            // into spans, "2" is a link drawn underlined in blue, and any other value is an image.
            if (!StringUtil.isEmpty(type)) {
                //文字
                if ("0".equals(type)) {
                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.content_text.setText(ExpressionUtil.convertNormalStringToSpannableString(EduSunApp.context, collectionModel.getCONTENT()));
                    holder.content_img.setVisibility(View.GONE);
                } else if ("2".equals(type)) {
                    holder.content_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.content_text.setTextColor(Color.BLUE);
                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.content_text.setText(collectionModel.getCONTENT());
                    holder.content_img.setVisibility(View.GONE);
                } else {
                    //图片
                    String path;
                    // Content starting with "/" is a server-relative path and gets the file server
                    // prefix; anything else is used as a full URL.
                    if (collectionModel.getCONTENT().startsWith("/")) {
                        path = "http://" + StaticData.getInstance().GetFileServerIP()
                                + ":" + StaticData.getInstance().getFSPT()
                                + collectionModel.getCONTENT();
                    } else {
                        path = collectionModel.getCONTENT();
                    }
                    holder.content_text.setVisibility(View.GONE);
                    holder.content_img.setLayoutParams(new RelativeLayout.LayoutParams(300, 400));
                    imageLoaderd.displayImage(path + "_300X400", holder.content_img);
                    holder.content_img.setVisibility(View.VISIBLE);
                }
            }
            //进入消息详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only link rows of type "2" react to a tap, opening the detail screen with
                    // the URL and source as extras; other rows ignore it.
                    pos = position;
                    CollectionModel model = mNqAllList.get(pos);
                    if ("2".equals(model.getCTTYPE())) {
                        Intent intent = new Intent(context, SchoolNewsDetailActivity.class);
                        intent.putExtra("DetailURL", model.getCONTENT());
                        intent.putExtra("source", model.getSOURCE());
                        startActivity(intent);
                    }
                }
            });

            //长按删除收藏信息
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog cannot be cancelled by back or an outside touch; deletion starts
                    // only from OK, using this row's COLID and the position held in pos.
                    pos = position;
                    ConfirmDialog dia = new ConfirmDialog(MycollectionActivity.this).setTitle("提示").setContent("确定删除此收藏?")
                            .setConfirm_cancel("取消").setConfirm_ok("确认").setCancelables(false)
                            .setCancelListener(null).setOkListener(new ConfirmDialog.ConfirmOkListener() {
                                @Override
                                public void onConfirmOkClick() {
                                    deleteCollection(collectionModel.getCOLID(), pos);
                                }
                            });
                    dia.show();
                    // Returning false leaves the long press unconsumed, so the row's click
                    // listener also runs when the finger lifts.
                    return false;
                }
            });

            return convertView;
        }

    }

    //列表项视图缓存
    class ViewHoler {
        /**
         * Child views of one row, stored as its tag so getView skips the lookups when the row is
         * reused.
         */
        RoundedImageView headImage;
        TextView content_text;
        ImageView content_img;
        TextView userName;
        TextView time;

    }

    /**
     * Model for the delete reply; Gson fills STATUS by field name, and "0" counts as success.
     */
    public class Status {
        private String STATUS;

        public String getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(String sTATUS) {
            STATUS = sTATUS;
        }
    }
}
