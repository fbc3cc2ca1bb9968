/*
 * Shows the user's list of wrong-answer questions with pull-to-refresh, paging from the server
 * five rows at a time, filtering by subject, adding and deleting. onCreate builds the views, fills
 * the subject picker from the local database or requests it through GetCourse, then loadData shows
 * cached rows or calls getQuestion. getQuestion sends an async request whose listener changes the
 * shared question list and posts a handler message; the flags isLoadMore, isRefresh and
 * isSelectCourse, checked in that order, pick the message code. Only a plain unfiltered fetch
 * rewrites the database cache. A row's delete link posts message 6, which calls sendDeleteInf,
 * whose result comes back as message 5.
 */
package com.bratanor.edusun.learning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.main.work.GetCourse;
import com.bratanor.edusun.model.ClassQuestion;
import com.bratanor.edusun.model.HCourse;
import com.bratanor.edusun.publicmodule.ImageGridViewAdapter;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.CustomToast;
import com.bratanor.util.DateUtil;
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

public class LearningErrorActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = LearningErrorActivity.class.getSimpleName();

    private LinearLayout layout_subjectview = null;
    private ListView subListView = null;
    private TextView txt_subject = null;
    private GetCourse getCourse = null;
    private ListView listView = null;
    private QuestionAdapter adapter = null;
    private List<ClassQuestion> question = null;
    private Button btn_back = null;
    private Button btn_course = null;
    private PullToRefreshListView pullDownView = null;
    private TextView emptyView = null;// 没有试题
    /**
     * Error text shown by toast() when non-empty; in this class it is only ever set to the empty
     * string.
     */
    private String returnMsg = "";
    /**
     * Set before a pull-down fetch and cleared by handler case 1; the response listener tests it
     * after isLoadMore.
     */
    private boolean isRefresh = false;
    /**
     * Set before a paging fetch; while true the listener appends instead of replacing, and handler
     * case 2 clears it.
     */
    private boolean isLoadMore = false;// 是否加载更多
    /**
     * Set when a subject is picked; it keeps that response out of the database cache and routes it
     * to handler case 13.
     */
    private boolean isSelectCourse = false;
    private LoadingDialog mLoadingDialog = null;
    private String[] courseName = null;
    private HttpFactory mHttpFactory;
    /**
     * The value "全部" (all) means no subject filter: getQuestion then sends no CONTENT parameter.
     */
    private String select_course = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_error);
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        // The list must exist before initUI, because the first adapter is built around this same
        // object.
        question = new ArrayList<ClassQuestion>();

        // initUI must run first: sortCourse needs subListView, and loadData needs listView,
        // emptyView and the adapter.
        initUI();
        setSubCourse();
        loadData();
    }

    private void initUI() {
        emptyView = (TextView) findViewById(R.id.emptyView);

        btn_back = (Button) findViewById(R.id.question_btn_back);
        btn_back.setOnClickListener(this);
        btn_course = (Button) findViewById(R.id.question_btn_new);
        btn_course.setOnClickListener(this);

        layout_subjectview = (LinearLayout) findViewById(R.id.layout_subjectview);
        txt_subject = (TextView) findViewById(R.id.tv_course);
        txt_subject.setText("选择科目：全部");
        txt_subject.setOnClickListener(this);
        subListView = (ListView) findViewById(R.id.subjectview);

        pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh_error);
        pullDownView.setPullRefreshEnabled(true);
        pullDownView.setScrollLoadEnabled(true);

        listView = pullDownView.getRefreshableView();

        listView.setDivider(null);// 设置ListView分割线为空
        listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        adapter = new QuestionAdapter(this, question);
        listView.setAdapter(adapter);

        pullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-down header shows when this refresh started, formatted as month-day
                // hour:minute.
                String text = DateUtil.getSystemDate("MM-dd HH:mm");
                pullDownView.setLastUpdatedLabel(text);
                isRefresh = true;
                // An empty ID asks for the first page; with isRefresh set, the listener replaces
                // the list.
                getQuestion("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no rows there is no last ID to page from, so the footer is closed at once.
                if (question.size() < 1) {
                    pullDownView.onPullUpRefreshComplete();
                    return;
                }
                // The last row's ID is the paging cursor; the server is asked for the next five
                // after it.
                String mid = question.get(question.size() - 1).getID();
                isLoadMore = true;
                getQuestion(mid);
            }
        });
    }

    /**
     * 设置科目选择列表
     */
    private void setSubCourse() {
        try {
            // Cached subject names are tried first. If the database gives none, courseName stays
            // null and GetCourse is given the handler so its answer can come back as a message;
            // case 3 then rebuilds the picker from the database.
            getSubCourseForDB();
            if (courseName != null) {
                sortCourse(false);
            } else {
                getCourse = new GetCourse(this, handler);
                getCourse.ErrQuestionCourse();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库中获取科目列表
     */
    private void getSubCourseForDB() {

        // The names are joined with commas and split again, so subjects A and B give "A,B" and
        // then {"A","B"}. With an empty or null result courseName is left as it was.
        List<HCourse> listcourse = DbUtil.getDatabase(this, "").getErrorQuestionSubName();
        String courseStr = "";
        if (listcourse != null && listcourse.size() > 0) {
            for (int i = 0; i < listcourse.size(); i++) {
                if (i == 0) {
                    courseStr = listcourse.get(i).getSNAME();
                } else {
                    courseStr += "," + listcourse.get(i).getSNAME();
                }
            }
            courseName = courseStr.split(",");
        }
    }

    /**
     * 配置科目选择列表,默认显示全部
     *
     * @param httpblf 是否先从数据库重新读取科目
     */
    private void sortCourse(boolean httpblf) {
        if (httpblf) {
            // Reread the database here, because the server answer has just been stored there.
            getSubCourseForDB();
        }
        String[] subName = courseName;
        courseName = null;
        // The new array has one extra slot so the "all" choice can sit at index 0.
        courseName = new String[subName.length + 1];
        // Each name moves up one index: {"Math","Art"} becomes {"全部","Math","Art"}. Index 0 is
        // filled only on the first pass, so an empty subName leaves slot 0 null.
        for (int i = 0; i < subName.length; i++) {
            if (i == 0) {
                courseName[i] = "全部";
            }
            courseName[i + 1] = subName[i];
        }
        subListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, courseName) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                // Dark grey 18sp text overrides the plain look of the stock list item layout.
                textView.setTextColor(0xff333333);
                textView.setTextSize(18);
                return textView;
            }
        });
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Picking a subject hides the panel, empties the list and fetches page one for
                // that subject.
                layout_subjectview.setVisibility(View.INVISIBLE);
                select_course = arg0.getAdapter().getItem(arg2).toString();
                txt_subject.setText("选择科目：" + select_course);
                isSelectCourse = true;
                question.clear();
                adapter.notifyDataSetChanged();
                getQuestion("");
                // The picker stays disabled until setNoDataView runs after the response, so a
                // second pick cannot overlap the first request.
                subListView.setEnabled(false);
            }
        });
    }

    /**
     * 从数据库中读取错误试题信息
     */
    private void loadData() {
        try {
            // This replaces the list object, so the adapter built in initUI no longer sees it; a
            // new adapter is set below or by a handler case.
            question = DbUtil.getDatabase(this, "").getErrorQuestion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (question == null || question.isEmpty()) {
            getQuestion("");
        } else {
            // Fewer cached rows than one page of five are dropped and fetched fresh from the
            // server.
            if (question.size() < 5) {
                question.clear();
                getQuestion("");
            } else {
                emptyView.setVisibility(View.GONE);
                adapter = new QuestionAdapter(this, question);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_btn_back:
                CustomToast.ToastClose();
                finish();
                break;
            case R.id.question_btn_new:
                Intent intent = new Intent(this, LearningAddErrQuestion.class);
                // Request code 1 is not checked on return; any RESULT_OK reloads the list.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_course:
                // Goes through the handler, whose case 12 toggles the subject panel between
                // visible and invisible.
                handler.sendEmptyMessage(12);
                break;
            default:
                break;
        }
    }

    /**
     * 从服务器获取错误试题信息
     *
     * @param mID 当前最后一条试题的ID
     */
    private void getQuestion(String mID) {
        Map<String, String> param = new HashMap<String, String>();
        // DATAID is sent only when rows are already shown, so a fetch into an empty list always
        // starts at page one.
        if (question != null && !question.isEmpty()) {
            param.put("DATAID", mID);
        }
        param.put("SCHID", StaticData.getInstance().getScID());
        param.put("PSIZE", "5");// 每页5条数据
        // The chosen subject name is sent as CONTENT to filter on the server side.
        if (!"全部".equals(select_course)) {
            param.put("CONTENT", select_course);
        }
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                // over goes to 0 only when a successful reply holds no rows; a failed request
                // leaves it at 1.
                int over = 1;
                List<ClassQuestion> newHWlist = null;
                // Success is found by searching the raw reply for the quoted text "请求成功" (request
                // succeeded); a match at index 0 is not counted, because the test is greater than
                // 0.
                if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                    newHWlist = LearningErrorActivity.this.resolveToListByGsonClassQuestionk(bean.success);
                    if (newHWlist != null && !newHWlist.isEmpty()) {
                        // Paging appends to the shown list; every other fetch replaces it with the
                        // new page.
                        if (isLoadMore) {
                            for (int i = 0; i < newHWlist.size(); i++) {
                                question.add(newHWlist.get(i));
                            }
                        } else {
                            // Filtered results are shown but not cached, so the database keeps
                            // mirroring the unfiltered first page.
                            if (isSelectCourse || !"全部".equals(select_course)) {

                                question = newHWlist;
                            } else {
                                question = newHWlist;
                                // The cache is wiped and refilled row by row with the page just
                                // received.
                                DbUtil.getDatabase(LearningErrorActivity.this, "").deleteErrorQuestion(null);
                                for (int i = 0; i < newHWlist.size(); i++) {
                                    ClassQuestion hm = newHWlist.get(i);
                                    DbUtil.getDatabase(LearningErrorActivity.this, "").addErrorQuestion(hm);
                                }
                            }
                        }
                    } else {
                        over = 0;
                    }
                }
                // One response gets one message: 2 for paging, 1 for pull-down, 13 for a subject
                // pick, otherwise 0. Message 2 also carries whether any rows arrived.
                if (isLoadMore) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = over;
                    msg.obj = (newHWlist == null || newHWlist.isEmpty()) ? false : true;
                    handler.sendMessage(msg);
                } else if (isRefresh) {
                    handler.sendEmptyMessage(1);
                } else if (isSelectCourse) {
                    Message msg = handler.obtainMessage();
                    msg.what = 13;
                    msg.arg1 = over;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = over;
                    handler.sendMessage(msg);
                }
            }
        };
        // The call runs on the factory's thread pool; the listener receives the reply.
        mHttpFactory.getHomeWorkHelper().asyncGetQuestionTList(mHttpFactory.getPool(), param, listener);
    }

    /*
     * 设置数据显示
     */
    private void setNoDataView() {
        // The empty-state text tracks the list, and the subject picker is enabled again after each
        // load.
        if (question == null || question.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        subListView.setEnabled(true);
    }

    /**
     * 取得错误信息
     *
     * @return 无误返回true
     */
    private boolean toast() {
        // Returns true when there is no error text; otherwise it shows the text and returns false.
        boolean z = false;
        if (!returnMsg.equals("")) {
            CustomToast.showToast(LearningErrorActivity.this, returnMsg, Toast.LENGTH_SHORT);
        } else {
            z = true;
        }
        return z;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog before super.onDestroy keeps it from outliving its window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * @param json 错误问题集合
     * @return 错误问题集合
     */
    private List<ClassQuestion> resolveToListByGsonClassQuestionk(String json) {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        List<ClassQuestion> list = null;

        // Text of four characters or fewer, such as "[]" or "null", counts as no data.
        if (null == json || json.length() <= 4) {
            return null;
        }

        try {
            // Each element must carry all six keys, because getString throws when one is missing.
            // Any failure makes the whole result null, so one bad element drops the whole page.
            // The server's CREATIONTIME fills the CREATETIME field.
            jsonArray = new JSONArray(json);
            list = new ArrayList<ClassQuestion>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                ClassQuestion info = new ClassQuestion();
                info.setID(jsonObject.getString("ID"));
                info.setCONTENT(jsonObject.getString("CONTENT"));
                info.setPICURL(jsonObject.getString("PICURL"));
                info.setSUBNAME(jsonObject.getString("SUBNAME"));
                info.setCREATETIME(jsonObject.getString("CREATIONTIME"));
                info.setFILEID(jsonObject.getString("FILEID"));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 向服务器发送删除错误信息
     *
     * @param Hid 错误试题ID
     */
    private void sendDeleteInf(String Hid) {
        // A final copy lets the listener and the Runnable compare row IDs against it.
        final String qid = Hid;
        Map<String, String> param = new HashMap<String, String>();
        param.put("DELID", Hid);
        param.put("SCHID", StaticData.getInstance().getScID());
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                Message msg = handler.obtainMessage();
                msg.what = 5;
                // Stays false unless the reply holds the success text, so case 5 shows the failure
                // toast.
                msg.obj = false;
                // The database row and the in-memory entry are removed only after the server
                // reports success; the entry on the main thread, where the list is told.
                if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                    msg.obj = true;
                    DbUtil.getDatabase(LearningErrorActivity.this, "").deleteErrorQuestion(qid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int j = 0; j < question.size(); j++) {
                                ClassQuestion cq = new ClassQuestion();
                                cq = question.get(j);
                                if (cq.getID().equals(qid)) {
                                    question.remove(j);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // Sent in both cases so the user always gets a toast.
                handler.sendMessage(msg);
            }
        };
        mHttpFactory.getHomeWorkHelper().asyncDelteQuestionList(mHttpFactory.getPool(), param, listener);
    }

    /**
     * The handler is created while the activity is constructed, so its messages run on the main
     * thread. This is where list and view changes from the network callbacks are applied.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // A new adapter is needed because the listener may have replaced the question
                    // object.
                    adapter = new QuestionAdapter(LearningErrorActivity.this, question);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    setNoDataView();
                }
                break;
                case 3: {
                    // Non-empty text is an error to show. Empty text means the subjects were
                    // stored, so the picker is rebuilt from the database.
                    String m = msg.obj.toString();
                    if (!"".equals(m)) {
                        CustomToast.showToast(LearningErrorActivity.this, m, Toast.LENGTH_SHORT);
                    } else {
                        sortCourse(true);
                    }
                }
                break;
                case 6: {// 从服务器中删除错误试题
                    // The row ID comes from the delete link; msg.arg1 holds the row position but
                    // is not read here.
                    String id = (String) msg.obj;
                    sendDeleteInf(id);
                }
                break;
                case 5: {
                    boolean isSure = (Boolean) msg.obj;
                    if (isSure) {
                        // After a delete that leaves two to four rows, the next page after the
                        // last ID is fetched to fill the list back up. Otherwise the list is only
                        // redrawn.
                        if (question.size() < 5 && question.size() > 1) {
                            String mid = question.get(question.size() - 1).getID();
                            isLoadMore = true;
                            getQuestion(mid);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        CustomToast.showToast(LearningErrorActivity.this, "删除成功", Toast.LENGTH_SHORT);
                    } else {
                        CustomToast.showToast(LearningErrorActivity.this, "删除失败", Toast.LENGTH_SHORT);
                    }
                }
                break;
                case 12:
                    if (layout_subjectview.getVisibility() == View.VISIBLE) {
                        layout_subjectview.setVisibility(View.INVISIBLE);
                    } else {
                        layout_subjectview.setVisibility(View.VISIBLE);
                    }
                    break;
                case 13: {
                    CustomToast.ToastClose();
                    // Shows the result of a subject pick. arg1 equal to 0 means the server had no
                    // rows for that subject.
                    adapter = new QuestionAdapter(LearningErrorActivity.this, question);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    isSelectCourse = false;
                    if (msg.arg1 == 0) {
                        CustomToast.showToast(LearningErrorActivity.this, R.string.no_data, Toast.LENGTH_SHORT);
                    } else {
                        CustomToast.showToast(LearningErrorActivity.this, "加载完成", Toast.LENGTH_SHORT);
                    }
                    setNoDataView();
                }
                break;
                case 1: {
                    // Ends a pull-down refresh; the success toast appears only when toast() finds
                    // no error text.
                    adapter = new QuestionAdapter(LearningErrorActivity.this, question);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    pullDownView.onPullDownRefreshComplete();
                    isRefresh = false;
                    if (toast()) {
                        CustomToast.showToast(LearningErrorActivity.this, "刷新完成", Toast.LENGTH_SHORT);
                    }
                    setNoDataView();
                }
                break;
                case 2: {
                    // obj is false when the page came back empty or the request failed; then the
                    // list stays unchanged and an end-of-list toast shows. arg1 then picks between
                    // "no more" and "loaded" feedback.
                    boolean isHasMoreData = (Boolean) msg.obj;
                    if (isHasMoreData) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT).show();
                    }
                    pullDownView.onPullUpRefreshComplete();
                    // Clearing the flag here means the next plain fetch replaces the list again
                    // instead of appending.
                    isLoadMore = false;
                    if (toast()) {
                        if (msg.arg1 == 0) {
                            CustomToast.showToast(LearningErrorActivity.this, "没有更多", 0);
                        } else {
                            CustomToast.showToast(LearningErrorActivity.this, "加载更多完成", 0);
                        }
                    }
                    setNoDataView();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 错误填写上传后，从服务器更新数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a new question is saved, the filter goes back to "all" and the list is emptied.
        // With all flags clear, the fetch then ends in case 0 and rewrites the cache.
        if (resultCode == Activity.RESULT_OK) {
            isLoadMore = false;
            select_course = "全部";
            subListView.setSelection(0);
            txt_subject.setText("选择科目：" + select_course);
            question.clear();
            adapter.notifyDataSetChanged();
            getQuestion("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the list reference it is given, so changes made through the activity's question show
     * after notifyDataSetChanged as long as both still point to the same object.
     */
    public class QuestionAdapter extends BaseAdapter {
        private List<ClassQuestion> list;
        private Context mContext;
        private ImageGridViewAdapter mTgvAdapter;
        private String[] photoPath = null;// 文件服务存储路径
        private String Pos = "-1";

        public QuestionAdapter(Context context, List<ClassQuestion> list) {
            this.mContext = context;
            this.list = list;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and kept in the tag, so recycled rows
            // reuse them.
            ViewHoler holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.error_question_item, null);
                holder = new ViewHoler();
                holder.txt_content = (TextView) convertView.findViewById(R.id.question_row_content);
                holder.gridView = (GridView) convertView.findViewById(R.id.question_row_grid);
                holder.txt_subject = (TextView) convertView.findViewById(R.id.question_row_subject);
                holder.txt_date = (TextView) convertView.findViewById(R.id.question_row_date);
                holder.txt_delete = (TextView) convertView.findViewById(R.id.question_row_delete);
                holder.viewline = convertView.findViewById(R.id.viewline);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            final ClassQuestion hm = list.get(position);
            String contentJson = hm.getCONTENT();
            // 去掉内容开头的空白字符
            for (int i = 0; i < contentJson.length(); i++) {
                char ch = contentJson.charAt(i);
                if (!Character.isWhitespace(ch)) {
                    contentJson = contentJson.substring(i, contentJson.length());
                    break;
                }
            }
            holder.txt_content.setText(contentJson);
            // PICURL holds comma-separated paths. "/a.jpg,/b.jpg" gives two images in a
            // three-column grid, while a single image gets one column.
            if (hm.getPICURL().length() > 0) {
                photoPath = hm.getPICURL().split(",");
                if (photoPath != null && photoPath.length > 0) {
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.viewline.setVisibility(View.VISIBLE);
                    if (photoPath.length == 1) {
                        holder.gridView.setNumColumns(1);
                    } else {
                        holder.gridView.setNumColumns(3);
                    }
                    for (int pi = 0; pi < photoPath.length; pi++) {
                        photoPath[pi] = "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT()
                                + photoPath[pi];
                    }
                    // photoPath is a field overwritten for each row, so every row builds its own
                    // image adapter from a fresh array.
                    mTgvAdapter = new ImageGridViewAdapter(mContext, photoPath);
                    holder.gridView.setAdapter(mTgvAdapter);
                } else {
                    holder.gridView.setVisibility(View.GONE);
                    holder.viewline.setVisibility(View.GONE);
                }
            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.viewline.setVisibility(View.GONE);
            }
            holder.txt_subject.setText(hm.getSUBNAME());

            // When the formatter returns an empty string, the raw CREATETIME text is shown
            // instead.
            String dispData = AllUtill.getFormatTime(hm.getCREATETIME());
            if (dispData.length() > 0) {
                holder.txt_date.setText(dispData);
            } else {
                holder.txt_date.setText(hm.getCREATETIME());
            }
            // The listener captures this row's question, so the ID sent with message 6 fits the
            // row even after views are recycled.
            holder.txt_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    msg.arg1 = position;
                    msg.obj = hm.getID();
                    handler.sendMessage(msg);
                }
            });

            return convertView;
        }

        /**
         * Caches the six child views of one error_question_item row.
         */
        class ViewHoler {
            TextView txt_content;
            TextView txt_subject;
            TextView txt_date;
            TextView txt_delete;
            GridView gridView;
            View viewline;
        }
    }
}
