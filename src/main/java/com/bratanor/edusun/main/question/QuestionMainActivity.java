/*
 * Shows a tabbed, pull-to-refresh list of questions, where each tab is keyed by a type code: "4",
 * "2", and either "5" or "3" depending on the user's role. The list is backed by a local database,
 * an in-memory map per type and paged server requests. onCreate sorts pushed question ids into two
 * pending lists, builds the UI and loads the first tab. Each tab click sets currentType and shows
 * the map's cached list, the database rows or a fresh server page. Server replies are merged into
 * mNqAllList (the list the adapter renders), the map and the database, then posted to the Handler
 * as codes 0 to 5, which end the pull-down state and show a toast.
 */
package com.bratanor.edusun.main.question;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.main.question.publish.QuestionPublishActivity;
import com.bratanor.edusun.model.NQuestion;
import com.bratanor.edusun.publicmodule.ImageGridViewAdapter;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.GroupGridView;
import com.bratanor.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's inner-class Handler warning is silenced because handler below is an anonymous inner class
 * bound to this activity.
 */
@SuppressLint("HandlerLeak")
public class QuestionMainActivity extends BaseActivity implements OnClickListener {

    private Context mContext;
    private RadioButton rbtn_queslatest, rbtn_quesmyanswer, rbtn_quesmyques;
    private Button btn_back, btn_ask;
    private ScrollOverListView listView;
    private QuestionAdapter adapter;
    private HttpFactory mHttpFactory;
    /**
     * mNqList holds the latest batch read from the database or server. mNqAllList is what the
     * adapter renders, so it is cleared and refilled in place rather than replaced.
     */
    private List<NQuestion> mNqList, mNqAllList;
    private PullDownView pullDownView;
    /**
     * mMID is the paging cursor sent to the server: "0" requests the first page, otherwise it is
     * the QID of the last shown row.
     */
    private String returnMsg, mMID = "0";
    /**
     * mSize is sent as the page argument of every request. pos remembers the row last tapped or
     * confirmed for deletion; handler case 4 and onActivityResult read it later.
     */
    private int mSize = 5, pos;
    /**
     * These flags decide which handler code a successful reply posts: load more posts 2, refresh
     * posts 1, and anything else posts 0. The handler resets them afterwards.
     */
    private boolean isLoadMore = false, isRefresh = false;
    private BroadcastReceiver broadcastReceiver;
    private ImageLoader headimageLoaderd;
    private ImageView latestQues_iv, invQues_iv;
    /**
     * Type code of the visible tab; it starts as "4" to match the latest tab being checked in
     * initUI.
     */
    private String currentType = "4";
    /**
     * Caches one list per type code so that returning to a tab skips the database and the network.
     * A refresh replaces the list, load more extends it and a delete prunes it.
     */
    private Map<String, List<NQuestion>> map;
    /**
     * isneedgetdata and isNewQuestion are set only after a successful publish; they make the next
     * click on the third or latest tab fetch from the server.
     */
    private boolean isneedgetdata = false;
    private boolean isNewQuestion = false;
    /**
     * Ids of pushed questions not yet shown, for the latest tab and the invitation tab. While
     * either list is non-empty its icon is visible, and loadData goes to the server for that type.
     */
    private List<String> tsLatestQuesId = new ArrayList<String>();
    private List<String> tsQuesInvId = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setTsQuesSort fills the pending lists that initUI reads for the icons,
        // and initUI creates the adapter and pullDownView that loadData uses.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ques_main);
        mContext = this;

        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        mNqList = new ArrayList<NQuestion>();
        mNqAllList = new ArrayList<NQuestion>();
        map = new HashMap<String, List<NQuestion>>();
        headimageLoaderd = new ImageLoader(this, 6);
        // Push ids passed by the starting intent; the list is null when the activity was not
        // opened from a push.
        List<String> tsQuesId = getIntent().getStringArrayListExtra("pushMsg");
        setTsQuesSort(tsQuesId);
        initUI();
        loadData(currentType);
        registBroadcast();
    }

    /**
     * Each entry looks like "<id>_<flag>". Entries containing "_0" go to tsLatestQuesId and
     * entries containing "_1" go to tsQuesInvId, keeping only the part before the first
     * underscore. For example, "123_0" adds "123" to the latest list and "77_1" adds "77" to the
     * invitation list. Other entries are dropped, and only the latest list is cleared beforehand.
     */
    private void setTsQuesSort(List<String> tsQuesId) {
        if (tsQuesId != null) {
            tsLatestQuesId.clear();
            String s1 = "_0";
            String s2 = "_1";
            for (int i = 0; i < tsQuesId.size(); i++) {
                if (tsQuesId.get(i).contains(s1))
                    tsLatestQuesId.add(tsQuesId.get(i).split("_")[0]);
                else if (tsQuesId.get(i).contains(s2))
                    tsQuesInvId.add(tsQuesId.get(i).split("_")[0]);
            }
        }
    }

    /**
     * Runs after a first load or refresh reply. If the visible tab has pending pushed ids, it
     * broadcasts a "dataChange" intent and clears that tab's list. It then hides each icon whose
     * list is empty.
     */
    private void updateQuesNewIcon() {

        if ("4".equals(currentType) && tsLatestQuesId != null && !tsLatestQuesId.isEmpty()) {
            sendMsg();
            tsLatestQuesId.clear();
        } else if ("3".equals(currentType) && tsQuesInvId != null && !tsQuesInvId.isEmpty()) {
            sendMsg();
            tsQuesInvId.clear();
        }
        if (tsLatestQuesId.isEmpty()) {
            latestQues_iv.setVisibility(View.GONE);
        }
        if (tsQuesInvId.isEmpty()) {
            invQues_iv.setVisibility(View.GONE);
        }

    }

    /**
     * Sends action "dataChange" with msgType set to 40002 as a string, the same number this
     * activity's own receiver uses as its action.
     */
    public void sendMsg() {
        sendBroadcast(new Intent("dataChange").putExtra("msgType", String.valueOf(40002)));
    }

    private void initUI() {
        btn_back = (Button) findViewById(R.id.main_ques_btn_back);
        btn_ask = (Button) findViewById(R.id.qustion_ask_btn);
        rbtn_queslatest = (RadioButton) findViewById(R.id.ques_latest);
        rbtn_quesmyanswer = (RadioButton) findViewById(R.id.ques_myanswer);
        rbtn_quesmyques = (RadioButton) findViewById(R.id.ques_myques);

        latestQues_iv = (ImageView) findViewById(R.id.ques_main_latest_new);
        invQues_iv = (ImageView) findViewById(R.id.ques_main_inmeques_new);

        // Icons are shown only when setTsQuesSort found pending ids for that tab.
        if (tsLatestQuesId != null && tsLatestQuesId.size() > 0) {
            latestQues_iv.setVisibility(View.VISIBLE);
        }
        if (tsQuesInvId != null && tsQuesInvId.size() > 0) {
            invQues_iv.setVisibility(View.VISIBLE);

        }

        btn_back.setOnClickListener(this);
        btn_ask.setOnClickListener(this);
        rbtn_queslatest.setOnClickListener(this);
        rbtn_quesmyanswer.setOnClickListener(this);
        rbtn_quesmyques.setOnClickListener(this);

        rbtn_queslatest.setChecked(true);
        rbtn_queslatest.setTextColor(getResources().getColor(R.color.tab_title_select_color));

        // Only role "3" gets the ask button. Every other role loses it, and the third tab's label
        // is replaced.
        if (!StaticData.getInstance().getRoleType().equals("") && StaticData.getInstance().getRoleType().equals("3")) {
            btn_ask.setVisibility(View.VISIBLE);
        } else {
            btn_ask.setVisibility(View.GONE);
            rbtn_quesmyques.setText("\u9080\u8bf7\u6211\u7684");
        }

        pullDownView = (PullDownView) findViewById(R.id.ques_main_list);
        pullDownView.enablePullDown(true);
        pullDownView.enableAutoFetchMore(true, 0);
        listView = pullDownView.getListView();
        // A ColorDrawable of 0 is fully transparent, so tapped rows get no highlight.
        listView.setSelector(new ColorDrawable(0));

        // The adapter keeps this exact list reference, so every update must mutate mNqAllList and
        // then call notifyDataSetChanged.
        adapter = new QuestionAdapter(this, mNqAllList, headimageLoaderd);
        listView.setAdapter(adapter);

        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the cursor to "0" and marks the reply to post code 1.
                isRefresh = true;
                mMID = "0";
                getLatestQuesList(mMID, String.valueOf(mSize), currentType);
            }

            @Override
            public void onLoadMore() {
                // Load more uses the last shown row's QID as the cursor, so mNqAllList must hold
                // at least one row when this fires.
                mMID = mNqAllList.get(mNqAllList.size() - 1).getQID();
                isLoadMore = true;
                getLatestQuesList(mMID, String.valueOf(mSize), currentType);
            }
        });

        pullDownView.setOnListViewIdleListener(new PullDownView.OnListViewIdleListener() {
            @Override
            public void onIdle(int startIndex, int endIndex) {
                // Any exception thrown while redrawing on idle is ignored.
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three radio cases recolor the tabs, set currentType, then show the cached list, load
        // from the database or fetch from the server.
        switch (v.getId()) {
            case R.id.qustion_ask_btn:
                // Request code 0 is handled by case 0 in onActivityResult.
                Intent intent = new Intent(QuestionMainActivity.this, QuestionPublishActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.main_ques_btn_back:
                finish();
                break;
            case R.id.ques_latest:
                rbtn_quesmyques.setTextColor(getResources().getColor(R.color.black));
                rbtn_quesmyanswer.setTextColor(getResources().getColor(R.color.black));
                rbtn_queslatest.setTextColor(getResources().getColor(R.color.tab_title_select_color));
                currentType = "4";

                // After a publish, the latest tab fetches its first page from the server.
                // Otherwise a map miss falls back to loadData, and a hit copies the cached list
                // in.
                if (isNewQuestion) {
                    getLatestQuesList("0", String.valueOf(mSize), currentType);
                } else if (map.get(currentType) == null) {
                    loadData(currentType);
                } else {
                    // Copying with clear and addAll keeps the adapter's reference while leaving
                    // the cached list itself untouched.
                    mNqAllList.clear();
                    mNqAllList.addAll(map.get(currentType));
                    adapter.notifyDataSetChanged();
                }
                isNewQuestion = false;

                break;
            case R.id.ques_myanswer:
                rbtn_quesmyques.setTextColor(getResources().getColor(R.color.black));
                rbtn_quesmyanswer.setTextColor(getResources().getColor(R.color.tab_title_select_color));
                rbtn_queslatest.setTextColor(getResources().getColor(R.color.black));
                currentType = "2";
                if (map.get(currentType) == null) {
                    loadData(currentType);
                } else {
                    mNqAllList.clear();
                    mNqAllList.addAll(map.get(currentType));
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ques_myques:
                rbtn_quesmyques.setTextColor(getResources().getColor(R.color.tab_title_select_color));
                rbtn_quesmyanswer.setTextColor(getResources().getColor(R.color.black));
                rbtn_queslatest.setTextColor(getResources().getColor(R.color.black));
                // The third tab's type depends on role: "5" for role "3" and "3" for everyone
                // else.
                if (!StaticData.getInstance().getRoleType().equals("") && StaticData.getInstance().getRoleType().equals("3")) {
                    currentType = "5";
                } else {
                    currentType = "3";
                }
                if (isneedgetdata) {
                    getLatestQuesList("0", String.valueOf(mSize), currentType);
                } else {
                    if (map.get(currentType) == null) {
                        loadData(currentType);
                    } else {
                        mNqAllList.clear();
                        mNqAllList.addAll(map.get(currentType));
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the visible rows first so the previous tab's rows do not linger. It fetches from the
     * server when the type has pending pushed ids or the database has no rows. Otherwise it shows
     * the database rows and caches them; for example, type "2" with three stored rows shows those
     * three and makes no request.
     */
    private void loadData(String type) {
        mNqList = DbUtil.getDatabase(this, "").getAllQustion(type);
        mNqAllList.clear();
        adapter.notifyDataSetChanged();
        if ("4".equals(type) && tsLatestQuesId != null && tsLatestQuesId.size() != 0) {
            getLatestQuesList("0", String.valueOf(mSize), type);
        } else if ("3".equals(type) && tsQuesInvId != null && tsQuesInvId.size() != 0) {
            getLatestQuesList("0", String.valueOf(mSize), type);
        } else if (mNqList == null || mNqList.size() == 0) {
            getLatestQuesList("0", String.valueOf(mSize), type);
        } else {
            mNqAllList.addAll(mNqList);
            map.put(type, mNqList);
            adapter.notifyDataSetChanged();
            // Ends the pull-down view's initial loading state when the data came from the database
            // and no request was made.
            pullDownView.notifyDidDataLoad(false);
        }
    }

    // Requests a page of questions of the given type from the server
    private void getLatestQuesList(String mixId, String page, String type) {
        // The class id is sent only for role "3"; other roles send an empty string.
        String cid;
        if (!StaticData.getInstance().getRoleType().equals("") && StaticData.getInstance().getRoleType().equals("3")) {
            cid = StaticData.getInstance().getClassid();
        } else {
            cid = "";
        }
        // type is one of this class's numeric codes, so parseInt succeeds.
        GetQuestionDataRequestParam param = new GetQuestionDataRequestParam(mixId, page, cid, Integer.parseInt(type));
        // The listener captures the requested type, so a reply can detect that the user switched
        // tabs by comparing it with currentType.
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
                // over is posted as arg1: 1 when the page has rows, 0 when it is empty or missing.
                int over = 1;
                returnMsg = bean.errorMsg;
                // An empty errorMsg means success; any other text goes to handler code 3, which
                // shows it.
                if (returnMsg.equals("")) {
                    mNqList = bean.resolveToList(NQuestion.class);
                    if (mNqList == null || mNqList.isEmpty()) {
                        over = 0;
                    } else {
                        if (isLoadMore) {
                            // A load-more page is appended to the visible list only if its tab is
                            // still current, and always to the map. These rows are not tagged with
                            // setTYPE or written to the database.
                            for (int i = 0; i < mNqList.size() && type.equals(currentType); i++) {
                                mNqAllList.add(mNqList.get(i));
                            }
                            if (map.get(type) == null) {
                                map.put(type, mNqList);
                            } else {
                                map.get(type).addAll(mNqList);
                            }
                        } else {
                            // For a first page or refresh, the visible list is replaced only if
                            // the requested tab is still current, but the map entry is replaced
                            // either way.
                            if (type.equals(currentType)) {
                                mNqAllList.clear();
                            }
                            for (int i = 0; i < mNqList.size(); i++) {
                                // Each row is tagged with its type before it is cached and stored.
                                mNqList.get(i).setTYPE(type);
                                if (type.equals(currentType)) {
                                    mNqAllList.add(mNqList.get(i));
                                }
                            }
                            if (map.get(type) == null) {
                                map.put(type, mNqList);
                            } else {
                                map.remove(type);
                                map.put(type, mNqList);
                            }

                            // Deleting before inserting leaves the database holding just this
                            // first page for the type.
                            DbUtil.getDatabase(mContext, "").deleteQues(type);
                            DbUtil.getDatabase(mContext, "").addMulQuestion(mNqList);
                        }
                    }

                    // The flags pick the code. For example, a refresh returning five rows has
                    // isLoadMore false and isRefresh true, so it posts code 1, which carries no
                    // over value.
                    if (isLoadMore) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = over;
                        handler.sendMessage(msg);
                    } else if (isRefresh) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.arg1 = over;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };
        // The request is queued on the factory's pool; the listener above receives the reply.
        mHttpFactory.getmGetQuestionDataHelper().getQuestionListRequestParam(mHttpFactory.getPool(), param, listener);
    }

    // Deletes a question on the server
    private void getDeleteItem(String qid) {
        // The reply only posts handler messages, so the list and map are changed in handleMessage
        // on the main thread.
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                if (returnMsg.equals("")) {
                    String str = bean.json;
                    try {
                        JSONObject jobj = new JSONObject(str);
                        // A "RET" of "0" means the delete succeeded and posts code 4. Any other
                        // value, a JSON parse error or a non-empty errorMsg posts code 5.
                        if (jobj.getString("RET").equals("0"))
                            handler.sendEmptyMessage(4);
                        else
                            handler.sendEmptyMessage(5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(5);
                    }

                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        };
        mHttpFactory.getmGetQuestionDataHelper().getQuestionDelete(mHttpFactory.getPool(), qid, listener);
    }

    /**
     * Created on the main thread during activity construction, so messages run on the UI thread.
     * Codes: 0 first load, 1 refresh, 2 load more, 3 request error, 4 delete succeeded, 5 delete
     * failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The new-item icons are updated only after first loads and refreshes, not
                    // after load more.
                    updateQuesNewIcon();
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidRefresh(false);
                    isRefresh = false;
                    Toast.makeText(mContext, "\u5237\u65b0\u5b8c\u6210", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidLoadMore(false);
                    isLoadMore = false;
                    // An arg1 of 0 means the page came back empty.
                    if (msg.arg1 == 0) {
                        Toast.makeText(mContext, "\u6ca1\u6709\u66f4\u591a", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "\u52a0\u8f7d\u66f4\u591a\u5b8c\u6210", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    updateQuesNewIcon();
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidDataLoad(false);
                    if (msg.arg1 == 0) {
                        Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // The error path ends whichever pull-down state is active and resets its flag
                    // so the next reply is routed correctly.
                    if (isLoadMore) {
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyDidLoadMore(false);
                        isLoadMore = false;
                    } else if (isRefresh) {
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyDidRefresh(false);
                        isRefresh = false;
                    } else {
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyDidDataLoad(false);
                    }
                    Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Uses the pos recorded when the delete was confirmed. The row is removed from
                    // the database under the current type and from the visible list.
                    NQuestion nQuestion = mNqAllList.get(pos);
                    DbUtil.getDatabase(mContext, "").deleteQuesItem(nQuestion.getQID(), currentType);
                    mNqAllList.remove(pos);
                    adapter.notifyDataSetChanged();
                    // The question's QID is also removed from every cached list, since the same
                    // question can appear under several types.
                    Set<Entry<String, List<NQuestion>>> set = map.entrySet();

                    Iterator<Entry<String, List<NQuestion>>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<NQuestion>> e = it.next();
                        for (int i = 0; i < e.getValue().size(); i++) {
                            if (e.getValue().get(i).getQID().equals(nQuestion.getQID())) {
                                e.getValue().remove(i);
                            }
                        }
                    }
                    break;
                case 5:
                    Toast.makeText(mContext, "\u5220\u9664\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds each NQuestion in the shared list to a question_row view. Its click handlers read and
     * write the activity's pos and mNqAllList.
     */
    public class QuestionAdapter extends BaseAdapter {
        private ImageLoader imageLoader;
        private List<NQuestion> list;
        private Context mContext;

        public QuestionAdapter(Context context, List<NQuestion> list, ImageLoader imageLoader) {
            this.mContext = context;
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
            // Item ids are just positions, so they change when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHoler holder;
            // Views are inflated once and their child lookups are cached in the tag; recycled
            // views reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.question_row, null);
                holder = new ViewHoler();

                holder.headImage = (RoundedImageView) convertView.findViewById(R.id.question_row_head);
                holder.submit_name = (TextView) convertView.findViewById(R.id.question_row_submit_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.question_row_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.question_row_submit_time);
                holder.tv_coment_count = (TextView) convertView.findViewById(R.id.question_row_com_count);
                holder.tv_content_detail = (TextView) convertView.findViewById(R.id.question_row_content_detail);
                holder.gridView = (GroupGridView) convertView.findViewById(R.id.question_row_grid_img);
                holder.delete = (ImageView) convertView.findViewById(R.id.img_delete);
                holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }

            NQuestion nQstion = list.get(position);

            String qSname = nQstion.getCNAME();

            // The delete area appears only on rows whose CUID equals the logged-in user id. Both
            // branches set visibility because recycled views keep their old state.
            if (nQstion.getCUID().equals(StaticData.getInstance().getUserID())) {
                holder.ll_delete.setVisibility(View.VISIBLE);
            } else {
                holder.ll_delete.setVisibility(View.GONE);
            }
            // A null or empty name falls back to a fixed label.
            if (qSname == null || "".equals(qSname)) {
                holder.submit_name.setText("\u7528\u6237\u540d\u672a\u77e5");
            } else {
                holder.submit_name.setText(qSname);
            }
            // The default avatar is set first so a recycled view does not show the previous row's
            // image while the new one loads.
            imageLoader.setDefaultImage(holder.headImage, 3);
            if (nQstion.getHIMG() != null && !"".equals(nQstion.getHIMG()))
                imageLoader.DisplayImage(nQstion.getHIMG(), null, holder.headImage);

            // The one-character label plus " : " puts the first colon at index 2. So for content
            // "abc" the string has length 7: indices 0 to 3 are blue, 3 to 7 are black, and
            // everything is 15dp.
            String ques = "\u95ee : " + nQstion.getCONTENT();
            SpannableStringBuilder style = new SpannableStringBuilder(
                    ExpressionUtil.convertNormalStringToSpannableString(mContext, ques));

            style.setSpan(new ForegroundColorSpan(Color.rgb(85, 158, 255)), 0, ques.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), ques.indexOf(":") + 1, ques.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(15, true), 0, ques.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_content.setText(style);

            // The supplement line is shown only when SCONTENT is non-empty; its text after the
            // colon uses a grey-blue color.
            if (!nQstion.getSCONTENT().equals("")) {
                ques = "\u8865\u5145: " + nQstion.getSCONTENT();
                SpannableStringBuilder s = new SpannableStringBuilder(
                        ExpressionUtil.convertNormalStringToSpannableString(mContext, ques));

                s.setSpan(new ForegroundColorSpan(Color.rgb(85, 158, 255)), 0, ques.indexOf(":") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(Color.rgb(85, 110, 143)), ques.indexOf(":") + 1, ques.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan(15, true), 0, ques.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_content_detail.setVisibility(View.VISIBLE);
                holder.tv_content_detail.setText(s);
            } else {
                holder.tv_content_detail.setVisibility(View.GONE);
            }

            holder.tv_time.setText("" + AllUtill.getFormatTime(nQstion.getCDATE()));
            holder.tv_coment_count.setText(nQstion.getDCOUNT());

            // One image gets a single column, anything else gets three. The image paths are copied
            // into an array, and a new grid adapter is built on every bind.
            if (nQstion.getIMGS().size() >= 0) {
                holder.gridView.setVisibility(View.VISIBLE);
                if (nQstion.getIMGS().size() == 1)
                    holder.gridView.setNumColumns(1);
                else
                    holder.gridView.setNumColumns(3);
                String[] strSelect = new String[nQstion.getIMGS().size()];
                for (int i = 0; i < nQstion.getIMGS().size(); i++) {
                    strSelect[i] = nQstion.getIMGS().get(i);
                }
                mTgvAdapter = new ImageGridViewAdapter(mContext, strSelect);
                holder.gridView.setAdapter(mTgvAdapter);
            } else {
                holder.gridView.setVisibility(View.GONE);
            }

            // Deleting asks for confirmation first; OK records pos and sends the row's QID to the
            // server, and handler codes 4 and 5 finish the job.
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ConfirmDialog(mContext).setTitle("\u63d0\u793a").setContent("\u662f\u5426\u786e\u5b9a\u5220\u9664\u6b64\u95ee\u9898\uff1f").setConfirm_cancel("\u53d6\u6d88").setConfirm_ok("\u786e\u5b9a").setCancelables(false).setCancelListener(null)
                            .setOkListener(new ConfirmDialog.ConfirmOkListener() {
                                @Override
                                public void onConfirmOkClick() {
                                    // position is captured when the row was bound.
                                    pos = position;
                                    getDeleteItem(mNqAllList.get(pos).getQID());
                                }
                            }).show();
                }
            });

            // A row tap opens the detail screen with the serialized question under request code 1;
            // onActivityResult then updates the row at pos.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = position;
                    NQuestion nQstion = mNqAllList.get(pos);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("nquestion", nQstion);
                    Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 1);
                }

            });
            return convertView;
        }

        class ViewHoler {
            RoundedImageView headImage;
            TextView submit_name, tv_content, tv_time, tv_coment_count, tv_content_detail;
            GroupGridView gridView;
            ImageView delete;
            LinearLayout ll_delete;
        }

        /**
         * Overwritten on every bind, so it only holds the most recently bound row's grid adapter.
         */
        private ImageGridViewAdapter mTgvAdapter;

    }

    /**
     * Listens for broadcasts whose action is 40002 as text; onDestroy unregisters the receiver.
     */
    private void registBroadcast() {
        broadcastReceiver = new QuesBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(40002));
        registerReceiver(broadcastReceiver, intentFilter);
    }

    class QuesBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each entry must contain an underscore and the extra must be present, because the
            // second split part is read directly. A second part of "1" adds to tsQuesInvId; any
            // other value adds the first part to tsLatestQuesId.
            if (String.valueOf(40002).equals(intent.getAction())) {
                List<String> tsQuesId = intent.getStringArrayListExtra("pushMsg");
                for (int i = 0; i < tsQuesId.size(); i++) {

                    String latestQuesId = tsQuesId.get(i).split("_")[0];
                    String inmeQuesId = tsQuesId.get(i).split("_")[1];
                    if ("1".equals(inmeQuesId)) {
                        tsQuesInvId.add(inmeQuesId);
                    } else {
                        tsLatestQuesId.add(latestQuesId);
                    }
                }
                // Icons are only shown here; updateQuesNewIcon hides them once their list empties.
                if (tsLatestQuesId != null && !tsLatestQuesId.isEmpty()) {
                    latestQues_iv.setVisibility(View.VISIBLE);
                }
                if (tsQuesInvId != null && !tsQuesInvId.isEmpty()) {
                    invQues_iv.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // After a successful publish, the flags force a server fetch, and performClick runs
            // the third tab's onClick path.
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    isneedgetdata = true;
                    isNewQuestion = true;
                    rbtn_quesmyques.performClick();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    // The detail screen must return "dcount"; a missing extra leaves num null.
                    String num = data.getExtras().getString("dcount");

                    // pos is the row tapped before the detail screen opened.
                    NQuestion nQuestion = mNqAllList.get(pos);
                    if (!num.equals(nQuestion.getDCOUNT())) {
                        mNqAllList.get(pos).setDCOUNT(num);
                        // The new count is written to the visible row, the database and every
                        // cached list holding the same QID, so all three stay consistent when tabs
                        // switch.
                        DbUtil.getDatabase(mContext, "").updateQuesCount(nQuestion.getQID(), num);
                        adapter.notifyDataSetChanged();
                        Set<Entry<String, List<NQuestion>>> set = map.entrySet();

                        Iterator<Entry<String, List<NQuestion>>> it = set.iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, List<NQuestion>> e = it.next();
                            for (int i = 0; i < e.getValue().size(); i++) {
                                if (e.getValue().get(i).getQID().equals(nQuestion.getQID())) {
                                    e.getValue().get(i).setDCOUNT(num);
                                }
                            }
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) finishes; the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is unregistered here, and the image loader's cache
        // is cleared before the reference is dropped.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (headimageLoaderd != null)
            headimageLoaderd.clearCache();
        headimageLoaderd = null;
        super.onDestroy();
    }

}
