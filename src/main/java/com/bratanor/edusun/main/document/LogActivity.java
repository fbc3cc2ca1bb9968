/*
 * Shows a pull-to-refresh list of log entries for one user, fetched page by page through
 * DocumentDataHelper. Each fetch passes a mode (1 first load, 2 load more, 3 refresh), the user id
 * from the intent extra "id", a starting id and the intent extra "type". The response callback
 * only posts a Handler message. handleMessage then appends to, or replaces, the one list that the
 * adapter also reads. Tapping a row hands the item to CommTrendsInfoActivity through a static
 * field and waits for a result. An OK result with extras clears the list and repeats the first
 * load.
 */
package com.bratanor.edusun.main.document;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.friendlist.CommTrendsInfoActivity;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.xml.bean.TD;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志
 */
public class LogActivity extends BaseActivity {

    private ScrollOverListView listView;
    /**
     * Replaced in onCreate by the intent extra "id" and then passed unchanged to every request.
     */
    private String userid = "";
    private ImageLoader headimageLoaderd = null;
    private ImageLoader imageLoaderd = null;
    private LogAdapter adapter;// 自定义适配器
    private PullDownView pullDownView;
    /**
     * This same list object is handed to LogAdapter, so the appends and clears done in
     * handleMessage and onActivityResult show up after notifyDataSetChanged.
     */
    private List<TD> mDtAllList;// 全部日志
    private ProgressBar pb;

    private DocumentDataHelper helper = null;
    /**
     * Taken from the intent extra "type" and sent unchanged with every request.
     */
    private String TYPE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trends_at_me);

        mDtAllList = new ArrayList<>();
        headimageLoaderd = new ImageLoader(this, 6);
        imageLoaderd = new ImageLoader(this, 2);
        pb = (ProgressBar) findViewById(R.id.trends_atme_pgbar);
        pb.setVisibility(View.GONE);
        helper = new DocumentDataHelper();
        userid = getIntent().getStringExtra("id");
        TYPE = getIntent().getStringExtra("type");

        initView();
        // The first load runs only when the id is not the empty string. The progress bar hidden
        // above is shown again by message 0 once that request starts.
        if (!"".equals(userid)) {
            getTrendsData(1, userid, "0");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        pullDownView = (PullDownView) findViewById(R.id.trends_atme_listView);
        pullDownView.enablePullDown(true);// 启用下拉
        pullDownView.enableAutoFetchMore(true, 0);// 启用自动加载更多
        listView = pullDownView.getListView();
        listView.setSelector(new ColorDrawable(0));// 去掉选中背景
        listView.setCacheColorHint(0);
        listView.setPadding(0, 0, 0, 0);

        adapter = new LogAdapter(LogActivity.this, mDtAllList);

        listView.setAdapter(adapter);// 设置适配器

        pullDownView.notifyDidDataLoad(false);// 当数据加载完毕时要告知pullDownView
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {// 设置监听器，处理拖拉刷新事件

            @Override
            public void onRefresh() {

                // A refresh asks again from the start with "0". Message 3 then replaces the whole
                // list instead of appending to it.
                getTrendsData(3, userid, "0");
            }

            @Override
            public void onLoadMore() {

                if (mDtAllList != null && mDtAllList.size() > 0) {

                    // Paging is keyed by the last loaded item's DTID. With 20 items loaded, the
                    // DTID of the item at index 19 becomes mixId, and message 2 appends the next
                    // page.
                    int mListSize = mDtAllList.size();
                    String MixId = mDtAllList.get(mListSize - 1).getDTID();
                    getTrendsData(2, userid, MixId);

                } else {
                    // With nothing loaded there is no id to page from, so the load-more state is
                    // simply ended.
                    pullDownView.notifyDidLoadMore(false);
                }
            }

        });

        pullDownView
                .setOnListViewIdleListener(new PullDownView.OnListViewIdleListener() {

                    @Override
                    public void onIdle(int startIndex, int count) {
                        try {
                            // Only redraws the rows when scrolling stops, and any exception here
                            // is ignored.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }

                    }

                });

        // 标题
        TextView title = (TextView) findViewById(R.id.trends_atme_tv_title);
        title.setText("日志");

        // 返回
        findViewById(R.id.trends_atme_btn_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 为ListView设置监听器

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The row id is used as the list index. getItemId returns the position, so the two
                // agree.
                TD dt = mDtAllList.get((int) arg3);// 取得选中项的数据

                // The selected item is passed through this static field rather than through intent
                // extras, and it is set before the activity starts.
                CommTrendsInfoActivity.dtItem = dt;
                Intent intent = new Intent(LogActivity.this,
                        CommTrendsInfoActivity.class); // 新开界面
                // Request code 1 is the code that onActivityResult checks before reloading.
                startActivityForResult(intent, 1);// 新开界面
            }
        });

    }


    /**
     * 获取日志数据
     *
     * @param type   1.首次加载 2.加载更多 3.下拉刷新
     * @param mixId  获取从某一条记录开始的记录
     */
    private void getTrendsData(final int type, String userid, String mixId) {
        // The final type is captured so that onStart and onComplete know which mode they serve.
        // The userid parameter shadows the field of the same name.
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
                // Only the first load posts message 0, which shows the progress bar. Modes 2 and 3
                // leave the bar hidden.
                if (type == 1)
                    handler.sendEmptyMessage(0);
            }

            @Override
            public void onComplete(ResponseBean bean) {
                // The callback only posts a message. The list, progress bar and
                // pull-down state are changed in handleMessage, on the thread that owns the
                // handler.
                String errorMsg = bean.errorMsg;
                if (errorMsg.equals("")) {

                    List<TD> list = bean.resolveToList(TD.class);
                    // A null list with no error becomes message 4 with arg1 set to the mode and an
                    // empty obj. handleMessage then shows "暂无数据！" for mode 1, "暂无更多数据！" for mode
                    // 2, and no toast for mode 3.
                    if (list == null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.arg1 = type;
                        msg.obj = errorMsg;
                        handler.sendMessage(msg);
                    } else if (type == 1) {
                        // The message what equals the mode, so cases 1 to 3 in handleMessage map
                        // one to one to first load, load more and refresh.
                        handler.sendMessage(handler.obtainMessage(1, list));
                    } else if (type == 2) {
                        handler.sendMessage(handler.obtainMessage(2, list));
                    } else if (type == 3) {
                        handler.sendMessage(handler.obtainMessage(3, list));
                    }
                } else {
                    // On a server error, arg1 stays 0. Message 4 then shows the error text it
                    // carries in obj.
                    handler.sendMessage(handler.obtainMessage(4, errorMsg));
                }
            }
        };
        // All callers pass the userid field here, together with the TYPE taken from the intent.
        helper.asyncGetJanyingData(userid, mixId, TYPE, listener);
    }

    /**
     * Keeps a reference to the activity's list, not a copy, so getCount and getView see the
     * handler's changes directly.
     */
    class LogAdapter extends BaseAdapter {
        private List<TD> dtListView = new ArrayList<TD>();// 日志数组
        private Context mContext;

        public LogAdapter(Context context, List<TD> list) {
            mContext = context;
            dtListView = list;
        }

        public int getCount() {
            return dtListView.size();
        }

        public Object getItem(int position) {
            return dtListView.get(position);
        }

        /**
         * Returning the position is what lets onItemClick use the id as an index into the list.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHoler Children_holder;

            // Rows are inflated once and then reused. The holder stored in the tag saves the four
            // findViewById lookups on each reuse.
            if (convertView == null) {

                Children_holder = new ViewHoler();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.log_list_row, null);
                Children_holder.tv_time = (TextView) convertView
                        .findViewById(R.id.log_time);
                Children_holder.tv_title = (TextView) convertView
                        .findViewById(R.id.log_title);
                Children_holder.tv_pinglun = (TextView) convertView
                        .findViewById(R.id.log_pinglun);

                Children_holder.tv_read = (TextView) convertView
                        .findViewById(R.id.log_read);

                convertView.setTag(Children_holder);
            } else {
                Children_holder = (ViewHoler) convertView.getTag();
            }
            TD child = dtListView.get(position);
            if (child != null) {
                // The texts are filled only when the item has a non-empty CNT or a non-null IMLT.
                if (!(child.getCNT().equals("") && child.getIMLT() == null)) {// 填充数据：时间、标题、评论数、阅读数

                    // An empty PHTIME clears the time text instead of being formatted.
                    if (!child.getPHTIME().equals("")) {
                        Children_holder.tv_time.setText(AllUtill
                                .getFormatTime(child.getPHTIME()));
                    } else {
                        Children_holder.tv_time.setText("");
                    }

                    if (!child.getTITLE().equals("")) {
                        // The title goes through ExpressionUtil so it is set as a spannable string
                        // instead of plain text.
                        Children_holder.tv_title
                                .setText(ExpressionUtil
                                        .convertNormalStringToSpannableString(
                                                mContext, child.getTITLE()));
                    } else {
                        Children_holder.tv_title.setText("");
                    }
                    // 评论
                    if (child.getCOMLS() != null) {
                        // The count is the size of COMLS: three entries show 评论(3), and a null
                        // COMLS shows 评论(0).
                        Children_holder.tv_pinglun.setText("评论("
                                + child.getCOMLS().size() + ")");
                    } else {
                        Children_holder.tv_pinglun.setText("评论(0)");
                    }
                    // READCOUNT is shown as given, so "15" becomes 阅读(15). An empty value shows
                    // 阅读(0).
                    if (!child.getREADCOUNT().equals("")) {
                        Children_holder.tv_read.setText("阅读("
                                + child.getREADCOUNT() + ")");
                    } else {
                        Children_holder.tv_read.setText("阅读(0)");
                    }
                }
            }
            return convertView;
        }

        class ViewHoler {
            TextView tv_time, tv_title, tv_pinglun, tv_read;
        }
    }

    @Override
    protected void onDestroy() {
        // Each loader's cache is cleared and the reference dropped before the superclass teardown
        // runs.
        if (headimageLoaderd != null) {
            headimageLoaderd.clearCache();
            headimageLoaderd = null;
        }
        if (imageLoaderd != null) {
            imageLoaderd.clearCache();
            imageLoaderd = null;
        }
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. All list,
     * adapter, progress bar and pull-down updates happen in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pb.setVisibility(View.VISIBLE);
                    break;
                case 1:

                    // The progress bar is hidden only here and in case 4, matching the only mode
                    // that shows it.
                    pb.setVisibility(View.GONE);
                    // 合并数据
                    mDtAllList.addAll((List<TD>) msg.obj);

                    adapter.notifyDataSetChanged();

                    // 通知加载完毕
                    pullDownView.notifyDidDataLoad(false);
                    break;

                case 2:

                    // 合并数据
                    mDtAllList.addAll((List<TD>) msg.obj);

                    adapter.notifyDataSetChanged();

                    // 通知加载更多完毕
                    pullDownView.notifyDidLoadMore(false);
                    break;

                case 3:

                    // 替换为刷新后的数据
                    mDtAllList.clear();
                    mDtAllList.addAll((List<TD>) msg.obj);

                    adapter.notifyDataSetChanged();

                    // 通知刷新完毕
                    pullDownView.notifyDidRefresh(false);
                    break;

                case 4:
                    // All three pull-down states are ended, because a server error arrives with
                    // arg1 left at 0 and so carries no mode.
                    pb.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // 通知各加载状态结束
                    pullDownView.notifyDidDataLoad(false);
                    pullDownView.notifyDidLoadMore(false);
                    pullDownView.notifyDidRefresh(false);

                    String returnMsg = (String) msg.obj;
                    // A non-empty text is the server's error and is shown as is. An empty one
                    // means an empty result, which is reported by mode.
                    if (!"".equals(returnMsg)) {
                        Toast.makeText(LogActivity.this, returnMsg,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        int type = msg.arg1;
                        if (type == 1) {
                            Toast.makeText(LogActivity.this, "暂无数据！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (type == 2) {
                            Toast.makeText(LogActivity.this, "暂无更多数据！",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event still goes on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only an OK result that carries extras triggers a reload. The list is emptied and
                // redrawn first, so the first load appends onto an empty list.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    mDtAllList.clear();
                    adapter.notifyDataSetChanged();
                    getTrendsData(1, userid, "0");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
