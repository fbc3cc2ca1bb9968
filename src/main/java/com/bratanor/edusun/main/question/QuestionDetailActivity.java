/*
 * Shows one question, passed in as a serialized NQuestion extra, as a list header, and loads its
 * answers into a pull-to-refresh list where the user can post, delete, like and open answers.
 * Replies from the HttpFactory helpers become integer codes sent to the activity's handler, which
 * toggles the progress bar, refreshes the adapter and rewrites the header's answer count. The
 * inner CommQuesAdapter renders dsList, which it shares by reference with the activity, and keeps
 * a second handler for like results. The comment dialog and its emoji pager are built the first
 * time they are needed and then reused. When the screen is left, the current number of answers
 * goes back to the caller as the dcount extra.
 */
package com.bratanor.edusun.main.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.NQuestion;
import com.bratanor.edusun.model.QuesInfo;
import com.bratanor.edusun.publicmodule.ImageGridViewAdapter;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.Utils;
import com.bratanor.widget.CirclePageIndicator;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.GroupGridView;
import com.bratanor.widget.ReviewDialog;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.DS;
import com.bratanor.xml.bean.FUS;
import com.bratanor.xml.bean.RS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面详情页面detail内容接口
 * Class Name: QuestionDetailActivity
 */
public class QuestionDetailActivity extends BaseActivity implements OnClickListener {

    private PullDownView pullDownView;
    private ScrollOverListView listView;
    private Context mContext;
    private View commQuesView;
    private HttpFactory mHttpFactory;
    private ImageLoader headimageLoaderd;
    private QuesInfo quesInfo;
    private ProgressBar pb;
    private Button btn_return;
    private NQuestion nq;
    private List<DS> dsList;
    private ImageGridViewAdapter mTgvAdapter;
    private String commConent;
    /**
     * True means the comment dialog is in keyboard mode and false means the emoji panel is
     * showing. hideKeybord, showKeybord and the edit field's click listener flip it, and the emoji
     * button reads it to decide which way to switch.
     */
    private boolean isKeybordShow = true;
    private EditText editText;
    /**
     * Holds the error text of the most recent reply from any request in this screen. Handler case
     * 3 reads it to decide whether to show a toast, so a later reply overwrites an earlier one
     * before it is shown.
     */
    private String returnMsg;
    private LinearLayout face_layout;
    /**
     * Set to true when a pull-down refresh starts, and reset by handler cases 3 and 4 when the
     * load ends either way.
     */
    private boolean isRefresh = false;
    private ReviewDialog reviewDialog = null;
    private ViewPager mFaceViewPager;
    private CirclePageIndicator mFaceIndicator;
    private int mCurrentPage = 0;
    private List<String> mFaceMapKeys;
    /**
     * Avatar URL of the logged-in user, copied into each answer posted from this screen so the new
     * row can show an avatar without reloading the list. It stays null when no URL is stored for
     * the user.
     */
    private String userHDUrl;
    /**
     * Index in dsList of the answer that was last opened or last confirmed for deletion. Handler
     * case 5 and onActivityResult use it, so it must be set before those requests or screens
     * start.
     */
    private int pos;
    private CommQuesAdapter adapter;
    private TextView comcountview;
    /**
     * Stays "-1" until onCreate copies the QID of the passed question into it.
     */
    private String quesId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ques_detail_comon);

        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        nq = (NQuestion) getIntent().getSerializableExtra("nquestion");
        // Without the nquestion extra, only the return button is wired up. No views are built and
        // no request is sent, so the lists, the adapter and the loader all stay null.
        if (nq == null) {
            btn_return = (Button) findViewById(R.id.comm_btn_return);
            btn_return.setOnClickListener(this);
        } else {

            // Reads the stored avatar URL for the logged-in user id. The exact values "1", "2",
            // "3" and "4" become an empty string, and any other non-empty value is used as it is.
            SharePreferenceUtil util = new SharePreferenceUtil(this, "UserLoginCon");
            String uId = util.getId();
            String photoUrl = util.getHeadurl(uId);
            if (photoUrl!=null&&!"".equals(photoUrl)){
                if ("1".equals(photoUrl)||"2".equals(photoUrl)||"3".equals(photoUrl)||"4".equals(photoUrl)){
                    userHDUrl = "";
                }else{
                    userHDUrl =photoUrl;
                }
            }

            quesInfo = new QuesInfo();
            dsList = new ArrayList<DS>();
            quesId = nq.getQID();
            mContext = QuestionDetailActivity.this;
            headimageLoaderd = new ImageLoader(mContext, 6);
            pb = (ProgressBar) findViewById(R.id.comm_pgbar);
            pb.setVisibility(View.GONE);
            // Copies the face map's keys into a list, in the order the key set iterates them.
            Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
            mFaceMapKeys = new ArrayList<String>();
            mFaceMapKeys.addAll(keySet);
            // initView has to run before GetComReplyData, because the reply handling touches the
            // adapter, the progress bar and pullDownView, which initView creates.
            initView();
            GetComReplyData(quesId);
        }
    }

    /**
     * Builds the header from nq and attaches it to the list, binds the shared answer adapter, and
     * hooks up pull-down refresh. Loading more is turned off, so refresh is the only way to reload
     * the list.
     */
    public void initView() {
        btn_return = (Button) findViewById(R.id.comm_btn_return);
        btn_return.setOnClickListener(this);
        pullDownView = (PullDownView) findViewById(R.id.ques_detail_listView);
        pullDownView.enablePullDown(true);
        pullDownView.enableLoadMore(false);
        listView = pullDownView.getListView();
        // A transparent selector and a zero cache colour hint stop rows from flashing a highlight
        // or a background colour while they are pressed or scrolled.
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setPadding(0, 0, 0, 0);
        commQuesView = LayoutInflater.from(QuestionDetailActivity.this).inflate(R.layout.ques_header_info, null);
        RoundedImageView imageViewUserIcon = (RoundedImageView) commQuesView.findViewById(R.id.question_row_head);
        TextView textViewUserName = (TextView) commQuesView.findViewById(R.id.question_row_submit_name);
        TextView textViewPulTime = (TextView) commQuesView.findViewById(R.id.question_row_submit_time);
        ImageView img_answer = (ImageView)commQuesView.findViewById(R.id.img_answer);
        TextView textViewSummary = (TextView) commQuesView.findViewById(R.id.detail_tv_content);
        GroupGridView gridView = (GroupGridView) commQuesView.findViewById(R.id.detail_gridview);
        TextView textdetail = (TextView) commQuesView.findViewById(R.id.detail_tv_content_detail);
        comcountview = (TextView) commQuesView.findViewById(R.id.question_row_com_count);
        img_answer.setOnClickListener(this);
        gridView.setClickable(false);
        gridView.setPressed(false);
        gridView.setEnabled(false);
        imageViewUserIcon.setImageResource(R.drawable.icon_head_small);
        // The header is added before the adapter is set, so the question always sits above the
        // answer rows.
        pullDownView.setListViewHeader(commQuesView);
        /**
         * 如果头像为null或者头像显示空值为null，则不显示头像或头像显示为默认图片
         */
        if (nq.getHIMG() != null && !nq.getHIMG().equals("")) {
            //头像
            String userUrl = nq.getHIMG().replaceAll("\\s", "");
            // Whitespace is removed first, then ".jpg" is appended if the URL lacks it. For
            // example, "a/b c" becomes "a/bc.jpg".
            if (!userUrl.endsWith(".jpg")) {
                userUrl += ".jpg";
            }
            headimageLoaderd.DisplayImage(userUrl, QuestionDetailActivity.this, imageViewUserIcon);
        }
        /**
         * 如果名字为null或者名称显示空值为null，则不显示名字
         */
        if (!nq.getCNAME().equals("")) {
            textViewUserName.setText(nq.getCNAME());
        }
        /**
         * 如果时间为null或者名称显示空值为null，则不显示时间
         */
        if (!nq.getCDATE().equals("")) {

            //发布时间
            textViewPulTime.setText((AllUtill.getFormatTime(nq.getCDATE())));
        }
        /**
         * 如果评论数为null或者名称显示空值为null，则不显示评论数
         */
        if (!nq.getDCOUNT().equals("")) {

            // The header count starts from the server's DCOUNT. After a post or a delete, the
            // handler replaces it with dsList.size().
            comcountview.setText(nq.getDCOUNT());
        }
        /**
         * 如果问题内容为null或者名称显示空值为null，则不显示问题内容
         */
        if (!nq.getCONTENT().equals("")) {

            // The label ends at the colon. For "问 : x", indexOf(":") is 2, so the blue span covers
            // characters 0 to 3 ("问 :") and the black span covers the rest. Both get a 15dp size.
            String quesContent = "问 : " + nq.getCONTENT();
            SpannableStringBuilder style = new SpannableStringBuilder(ExpressionUtil.convertNormalStringToSpannableString(mContext, quesContent));
            //first与second之间的内容加上了字体大小、颜色以及字体.
            style.setSpan(new ForegroundColorSpan(Color.rgb(85, 158, 255)), 0, quesContent.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), quesContent.indexOf(":") + 1, quesContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(15, true), 0, quesContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewSummary.setText(style);
        }
        /**
         * 如果问题的补充内容为null或者名称显示空值为null，则不显示补充内容
         */
        if (!nq.getSCONTENT().equals("")) {
            // Same layout as the question text, but with a longer label. For "补充 : x" the colon is
            // at index 3, so the blue label span runs from 0 to 4 and the remainder gets the muted
            // blue-grey colour.
            String quesContent = "补充 : " + nq.getSCONTENT();
            SpannableStringBuilder style = new SpannableStringBuilder(ExpressionUtil.convertNormalStringToSpannableString(mContext, quesContent));
            //first与second之间的内容加上了字体大小、颜色以及字体.
            style.setSpan(new ForegroundColorSpan(Color.rgb(85, 158, 255)), 0, quesContent.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style.setSpan(new ForegroundColorSpan(Color.rgb(85, 110, 143)), quesContent.indexOf(":") + 1, quesContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style.setSpan(new AbsoluteSizeSpan(15, true), 0, quesContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textdetail.setVisibility(View.VISIBLE);
            textdetail.setText(style);
        } else {
            textdetail.setVisibility(View.GONE);
        }

        /**
         * 如果问题的图片为空或数量小于0，则不显示任何图片，反之则显示图片
         */
        if (nq != null && nq.getIMGS() != null && nq.getIMGS().size() >= 0) {
            gridView.setVisibility(View.VISIBLE);
            if (nq.getIMGS().size() == 1) {
                gridView.setNumColumns(1);
            } else {
                gridView.setNumColumns(3);
            }
            String[] strSelect = new String[nq.getIMGS().size()];
            for (int i = 0; i < nq.getIMGS().size(); i++) {
                strSelect[i] = nq.getIMGS().get(i);
            }
            mTgvAdapter = new ImageGridViewAdapter(this, strSelect);
            gridView.setAdapter(mTgvAdapter);
        } else {
            gridView.setVisibility(View.GONE);
        }
        // The adapter keeps the very same dsList object. Later clear, addAll, add and remove calls
        // on dsList show up in the list once notifyDataSetChanged runs.
        adapter = new CommQuesAdapter(mContext, dsList, headimageLoaderd);
        listView.setAdapter(adapter);
        pullDownView.notifyDidDataLoad(true);
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A refresh requests the whole answer list again. Handler case 3 or 4 then ends
                // the refresh state.
                isRefresh = true;
                GetComReplyData(quesId);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Builds two emoji pages, one per index passed to loadFaceGridView, and reopens the page last
     * seen through mCurrentPage. The listener keeps mCurrentPage up to date so the dialog returns
     * to the same page.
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
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Each page is a transparent grid with seven columns. A tap passes the page index and the cell
     * position to FaceUtil.inputFace, which writes into editText. For that reason editText must
     * already be assigned when this method runs.
     */
    private GridView loadFaceGridView(final int current) {
        GridView mFaceGridView = new GridView(this);
        mFaceGridView.setNumColumns(7);
        mFaceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFaceGridView.setBackgroundColor(Color.TRANSPARENT);
        mFaceGridView.setCacheColorHint(Color.TRANSPARENT);
        mFaceGridView.setHorizontalSpacing(1);
        mFaceGridView.setVerticalSpacing(1);
        mFaceGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mFaceGridView.setGravity(Gravity.CENTER);
        mFaceGridView.setAdapter(new FaceAdapter(this, current));
        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
                FaceUtil.inputFace(current, position, editText);
            }
        });
        return mFaceGridView;
    }

    @Override
    public void onClick(View v) {
        // Tapping the answer icon builds the dialog if needed and opens it in keyboard mode, with
        // the emoji panel hidden. The return button hides the soft keyboard and hands back the
        // current answer count.
        switch (v.getId()) {
            case R.id.img_answer:
                createView();
                face_layout.setVisibility(View.GONE);
                reviewDialog.show();

                break;
            case R.id.comm_btn_return:
                hiddenInputEnabled();
                Intent intent = new Intent();
                intent.putExtra("dcount",""+dsList.size());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here (repeat count 0). It returns the answer count
        // as dcount in the same way as the return button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("dcount",""+dsList.size());
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void createView() {

        // Runs only the first time, so the listeners below are attached once and reused with the
        // same dialog. editText is assigned before initFacePage because the emoji grid writes into
        // it.
        if (reviewDialog == null) {
            reviewDialog = new ReviewDialog((Activity) mContext, R.style.reviewdialog, R.layout.popupwindow);
            Button comm_button = ((Button) reviewDialog.getCtrl(R.id.btn_send));
            Button btn_face = ((Button) reviewDialog.getCtrl(R.id.comm_sendface));
            editText = ((EditText) reviewDialog.getCtrl(R.id.comm_sendmsg));
            editText.addTextChangedListener(textWatcherbm);
            face_layout = (LinearLayout) reviewDialog.findViewById(R.id.face_layout);
            mFaceViewPager = (ViewPager) reviewDialog.findViewById(R.id.face_pager);
            mFaceIndicator = (CirclePageIndicator) reviewDialog.findViewById(R.id.face_indicator);
            initFacePage();
            comm_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Text that is empty or only whitespace is rejected with a toast. The accepted
                    // text is kept in commConent, and the post reply reads that field back to
                    // build the local answer.
                    commConent = editText.getText().toString();
                    if (commConent!=null&&!commConent.equals("")&&!Utils.isWhiteSpace(commConent)) {
                        GetSendQuesComData(quesId, commConent);
                    } else {
                        Toast.makeText(mContext, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            btn_face.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switches between the two input modes. Going to emojis hides the keyboard
                    // first, and going back hides the panel before the keyboard is shown.
                    if (isKeybordShow) {
                        hideKeybord();
                        face_layout.setVisibility(View.VISIBLE);
                    } else {
                        face_layout.setVisibility(View.GONE);
                        showKeybord();
                    }
                }
            });
            editText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the field while the emoji panel is open hides the panel and marks
                    // keyboard mode, so the next emoji-button tap opens the panel again.
                    if (!isKeybordShow) {
                        face_layout.setVisibility(View.GONE);
                        isKeybordShow = true;
                    }
                }
            });
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeybord() {
        // Needs editText, so it only works after createView has built the dialog. It also records
        // that the keyboard is hidden.
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        isKeybordShow = false;
    }

    /**
     * 显示键盘
     */
    private void showKeybord() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even though it was not opened by
        // the user's own tap.
        manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        isKeybordShow = true;
    }

    /**
     * 发表评论
     *
     * @param qid
     * @param content
     */
    private void GetSendQuesComData(final String qid, final String content) {

        GetQuestionDataRequestParam param = new GetQuestionDataRequestParam(qid, content);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(final ResponseBean data) {
                // The list is shared with the adapter, so the reply is handled on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onResult(data);
                    }
                });
            }

            private void onResult(ResponseBean data) {
                returnMsg = data.errorMsg;
                if (returnMsg.equals("")) {
                    String str = data.json;
                    try {
                        JSONObject registresult = new JSONObject(str);
                        String dId = registresult.getString("DID");
                        String cDate = registresult.getString("CDATE");
                        DS ds = new DS();
                        List<FUS> fs = new ArrayList<FUS>();
                        ds.setDID(dId);
                        ds.setCONTENT(commConent);
                        ds.setCUID(StaticData.getInstance().getUserID());
                        ds.setCNAME(StaticData.getInstance().getUserName());
                        ds.setCDATE(cDate);
                        ds.setFUS(fs);
                        ds.setFCOUNT("0");
                        ds.setHURL(userHDUrl);
                        ds.setISF("0");
                        ds.setRCOUNT("0");
                        List<RS> rs = new ArrayList<RS>();
                        ds.setRS(rs);
                        // The answer is inserted at index 0 so it appears at the top of the list.
                        // Handler case 1 then closes the dialog and updates the count.
                        dsList.add(0, ds);
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        // When DID or CDATE is missing, returnMsg is still empty, so case 3 only
                        // refreshes the list without showing a toast.
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };

        mHttpFactory.getmGetQuestionDataHelper().QuestionComPublishRequestParam(mHttpFactory.getPool(), param, listener);
    }

    /**
     * 获取评论内容
     *
     * @param qid
     */
    private void GetComReplyData(final String qid) {

        GetQuestionDataRequestParam param = new GetQuestionDataRequestParam(qid);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onComplete(final ResponseBean data) {
                // The list is shared with the adapter, so the reply is handled on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onResult(data);
                    }
                });
            }

            private void onResult(ResponseBean data) {
                returnMsg = data.errorMsg;
                if (returnMsg.equals("")) {
                    quesInfo = (QuesInfo) data.resolveToObject(QuesInfo.class);
                    // A null result or an empty DS list goes to case 3 and leaves the current
                    // dsList untouched, so the rows already shown stay on screen.
                    if (quesInfo == null || quesInfo.getDS() == null || quesInfo.getDS().size() == 0) {
                        handler.sendEmptyMessage(3);
                    } else {
                        //先将所有评论内容清除
                        dsList.clear();

                        dsList.addAll(quesInfo.getDS());
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };

        mHttpFactory.getmGetQuestionDataHelper().QuestionComReplyRequestParam(mHttpFactory.getPool(), param, listener);
    }

    /**
     * 删除评论内容
     *
     * @param did
     */
    private void getDeleteItem(String did) {
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean data) {
                returnMsg = data.errorMsg;
                if (returnMsg.equals("")) {
                    String str = data.json;
                    try {
                        JSONObject obj = new JSONObject(str);
                        String msgret = obj.getString("RET");
                        if ("0".equals(msgret)) {
                            // Case 5 removes the row at pos, which the confirm button set just
                            // before starting this request.
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(6);
                    }
                } else {
                    handler.sendEmptyMessage(6);
                }
            }
        };
        mHttpFactory.getmGetQuestionDataHelper().getAnswerDelete(mHttpFactory.getPool(), did, listener);
    }

    /**
     * Handles the activity's message codes: 0 shows progress, 1 finishes a post, 3 ends a failed
     * or empty load, 4 ends a successful load, 5 removes a deleted answer and 6 reports a failed
     * delete.
     */
    Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pb.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Runs after a post succeeds. It clears and closes the dialog, hides the
                    // keyboard and sets the header count to the new list size. For example, 5
                    // answers become 6.
                    pb.setVisibility(View.GONE);
                    if (reviewDialog != null) {
                        editText.setText("");
                        reviewDialog.dismiss();
                    }
                    hideKeybord();
                    comcountview.setText(""+dsList.size());
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    pb.setVisibility(View.GONE);
                    // A toast appears only when the server sent an error text. An empty list or a
                    // JSON error ends the refresh without any message.
                    if (!"".equals(returnMsg)) {
                        Toast.makeText(QuestionDetailActivity.this, "" + returnMsg, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidRefresh(false);
                    isRefresh = false;
                    break;
                case 4:
                    pb.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    pullDownView.notifyDidRefresh(false);
                    isRefresh = false;
                    break;
                case 5:
                    // Removes the entry at pos, so pos must still point at the row that was
                    // confirmed for deletion.
                    dsList.remove(pos);
                    comcountview.setText(""+dsList.size());
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    Toast.makeText(mContext, "删除失败！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

   
    @Override
    protected void onDestroy() {
        // Clears the image cache of the loader, which the adapter shares, before the activity goes
        // away.
        if (headimageLoaderd != null) {
            headimageLoaderd.clearCache();
            headimageLoaderd = null;
        }
        if (reviewDialog != null) {
            reviewDialog = null;
        }
        
        super.onDestroy();
    }

    /**
     * Renders each DS in dsList as an answer row with an avatar, name, time, styled content, like
     * and reply counts, and a delete action. Row clicks write the activity's pos field and start
     * the activity's requests.
     */
    public class CommQuesAdapter extends BaseAdapter {

        private Context mContext;
        private List<DS> mDSList;
        private ImageLoader imageLoader;
        private LayoutInflater infater = null;
        ViewHolder holder;
        private ReviewDialog reviewDialog = null;
        private HttpFactory mHttpFactory;
        private EditText editText;
        private String returnMsg;
        /**
         * Maps an answer DID to true while a like request for it is running, and to false once the
         * reply arrives. Taps on an answer marked true are ignored.
         */
        private Map<String, Boolean> isZan = new HashMap<String, Boolean>();
        /**
         * ZanComId, zanType and zanCount carry the latest like reply from the listener to
         * handlerAdpter, which hands them to isZanData.
         */
        private String ZanComId;
        private String zanType;
        private String zanCount;
        private List<String> mFaceMapKeys;

        public CommQuesAdapter(Context context, List<DS> list, ImageLoader headimageLoaderd) {
            mContext = context;
            mDSList = list;
            imageLoader = headimageLoaderd;
            infater = LayoutInflater.from(mContext);
            mHttpFactory = EduSunApp.getInstance().mHttpFactory;
            Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
            mFaceMapKeys = new ArrayList<String>();
            mFaceMapKeys.addAll(keySet);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDSList == null ? 0 : mDSList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDSList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row and stores its child views in a ViewHolder tag only when no recycled
            // view is passed in. Otherwise the lookups are reused from the tag.
            if (convertView == null) {

                convertView = infater.inflate(R.layout.ques_comm_info, null);
                holder = new ViewHolder();
                holder.comimageViewUserIcon = (RoundedImageView) convertView.findViewById(R.id.question_row_head);
                holder.comtextViewUserName = (TextView) convertView.findViewById(R.id.question_row_submit_name);
                holder.comtextViewPulTime = (TextView) convertView.findViewById(R.id.question_row_submit_time);
                holder.comtextViewContnet = (TextView) convertView.findViewById(R.id.detail_com_tv_content);
                holder.img_consent = (ImageView) convertView.findViewById(R.id.img_consent);
                holder.consent_count = (TextView) convertView.findViewById(R.id.question_row_com_zan_count);
                holder.com_count = (TextView) convertView.findViewById(R.id.question_row_com_count);
                holder.img_comment = (ImageView) convertView.findViewById(R.id.img_answer);
                holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
                holder.ll_delete = (LinearLayout)convertView.findViewById(R.id.ll_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DS mDS = mDSList.get(position);
            // The delete action is shown when the logged-in user wrote either the question or this
            // answer.
            if(nq.getCUID().equals(StaticData.getInstance().getUserID())||mDS.getCUID().equals(StaticData.getInstance().getUserID())){
                holder.ll_delete.setVisibility(View.VISIBLE);
            }else{
                holder.ll_delete.setVisibility(View.GONE);
            }
            String url = mDS.getHURL();

            try {
                // The avatar is reset to the default image before loading, so a recycled row does
                // not keep the previous answer's picture. Any exception from the reset is ignored.
                imageLoader.setDefaultImage(holder.comimageViewUserIcon, 0);
            } catch (Exception e) {
            }
            if (url != null && !"".equals(url)) {

                String photoUrl = url.replaceAll("\\s", "");
                imageLoader.DisplayImage(photoUrl, null, holder.comimageViewUserIcon);
            }

            /**
             * 如果名字为null或者名称显示空值为null，则不显示名字
             */
            if (!mDS.getCNAME().equals("")) {
                holder.comtextViewUserName.setText(mDS.getCNAME());
            }
            /**
             * 如果时间为null或者名称显示空值为null，则不显示时间
             */
            if (!mDS.getCDATE().equals("")) {

                //发布时间
                holder.comtextViewPulTime.setText((AllUtill.getFormatTime(mDS.getCDATE())));
            }

            // For "答: x", indexOf(":") is 1, so the green span covers characters 0 to 2 ("答:") and
            // the black span covers the answer text.
            String quesContent = "答: " + mDS.getCONTENT();
            SpannableStringBuilder style=new SpannableStringBuilder(ExpressionUtil.convertNormalStringToSpannableString(mContext, quesContent));
            //first与second之间的内容加上了字体大小、颜色以及字体.
            style.setSpan(new ForegroundColorSpan(Color.rgb(34, 203, 82)),0, quesContent.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), quesContent.indexOf(":") + 1, quesContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style.setSpan(new AbsoluteSizeSpan(15, true), 0, quesContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.comtextViewContnet.setText(style);

            // An ISF value of "1" means the current user has liked this answer, which selects the
            // pressed icon. Any other value shows the normal icon.
            if (mDS.getISF().equals("1")) {
                holder.img_consent.setImageResource(R.drawable.ques_icon_consent_pressed);
            } else {
                holder.img_consent.setImageResource(R.drawable.ques_icon_consent_normal);
            }

            if (!mDS.getFCOUNT().equals("")) {
                holder.consent_count.setText(mDS.getFCOUNT());
            }

            if (!mDS.getRCOUNT().equals("")) {
                holder.com_count.setText(mDS.getRCOUNT());
            }

            holder.img_consent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ZanDId = mDS.getDID();
                    // A like request is sent only when none is already running for this DID. The
                    // question id comes from the loaded quesInfo.
                    if (isZan.containsKey(ZanDId)) {
                        if (!isZan.get(ZanDId)) {
                            sendComZanData(ZanDId, quesInfo.getQID());
                        }
                    } else {
                        sendComZanData(ZanDId, quesInfo.getQID());
                    }
                }
            });

            holder.img_comment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records the row index so onActivityResult can update this answer's reply
                    // count when the reply screen returns with request code 0.
                    pos = position;
                    DS ds = mDS;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ds", ds);
                    String qId = quesInfo.getQID();
                    Intent intent = new Intent(QuestionDetailActivity.this, QuesComReplyDetailActivity.class);
                    intent.putExtra("QID", qId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }
            });
            holder.img_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new ConfirmDialog(mContext)
                            .setTitle("提示")
                            .setContent("是否确定删除此回答？")
                            .setConfirm_cancel("取消")
                            .setConfirm_ok("确定")
                            .setCancelables(false)
                            .setCancelListener(null)
                            .setOkListener(new ConfirmDialog.ConfirmOkListener() {
                                @Override
                                public void onConfirmOkClick() {
                                    // pos is set before the delete request starts, because the
                                    // success message uses it to remove the row.
                                    pos = position;
                                    getDeleteItem(mDSList.get(position).getDID());
                                }
                            }).show();

                }
            });

            return convertView;

        }

        /**
         * 赞同评论内容
         *
         * @param comId
         * @param qId
         */
        private void sendComZanData(final String comId, String qId) {
            GetQuestionDataRequestParam param = new GetQuestionDataRequestParam(comId, qId, "", "");
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {
                    isZan.put(comId, true);
                }

                @Override
                public void onComplete(ResponseBean data) {
                    returnMsg = data.errorMsg;

                    isZan.put(comId, false);
                    ZanComId = "";
                    zanType = "";
                    zanCount = "";
                    // On success, the server's FCOUNT and ISF are stored and passed on through
                    // message 2. On an error message, the activity's case 3 shows it. A JSON error
                    // is only logged.
                    if (returnMsg.equals("")) {
                        String str = data.json;
                        try {
                            JSONObject obj = new JSONObject(str);
                            String zanNumber = obj.getString("FCOUNT");
                            zanType = obj.getString("ISF");
                            ZanComId = comId;
                            zanCount = zanNumber;
                            handlerAdpter.sendEmptyMessage(2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            };

            mHttpFactory.getmGetQuestionDataHelper().QuestionComZanRequestParam(mHttpFactory.getPool(), param, listener);

        }

        /**
         * 更新评论的赞同状态
         *
         * @param comId
         */
        private void isZanData(String comId, String opttype, String zanContent) {
            String mZanUserId = StaticData.getInstance().getUserID();
            String mZanUserName = StaticData.getInstance().getUserName();
            for (int i = 0; i < dsList.size(); i++) {
                if (comId.equals(dsList.get(i).getDID())) {
                    dsList.get(i).setISF(opttype);
                    dsList.get(i).setFCOUNT(zanContent);

                    if ("1".equals(opttype)) {//赞过
                        List<FUS> getZanList = dsList.get(i).getFUS();//已赞的用户
                        FUS mZan = new FUS();
                        mZan.setUID(mZanUserId);
                        mZan.setUNAME(mZanUserName);

                        //已赞的用户集合为空
                        if (getZanList == null) {
                            getZanList = new ArrayList<FUS>();
                            dsList.get(i).setFUS(getZanList);
                        }
                        getZanList.add(mZan);

                    } else {
                        for (int j = 0; j < dsList.get(i).getFUS().size(); j++) {
                            String getZanName = dsList.get(i).getFUS().get(j).getUNAME();
                            if (mZanUserName.equals(getZanName)) {
                                dsList.get(i).getFUS().remove(j);
                            }
                        }

                    }
                }
            }
            zanDataShow();
        }

        private void zanDataShow() {
            // Redraws the rows so the new like icon and count appear.
            notifyDataSetChanged();
        }

        /**
         * Message 2 applies the stored like result to dsList on this handler's thread. Message 1
         * closes this adapter's dialog if it has one and redraws.
         */
        private Handler handlerAdpter = new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (reviewDialog != null) {
                            reviewDialog.dismiss();
                            editText.setText("");
                        }
                        hideKeybord();
                        notifyDataSetChanged();
                        break;
                    case 2:
                        isZanData(ZanComId, zanType, zanCount);
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * 隐藏键盘
         */
        private void hideKeybord() {
            // Uses this adapter's own editText field for the window token, and clears the outer
            // activity's isKeybordShow flag.
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            isKeybordShow = false;
        }

    }

    /**
     * Uses the window's decor view token rather than editText, so it can hide the keyboard even
     * when the comment dialog was never opened. It does nothing when there is no decor view or
     * token yet.
     */
    private void hiddenInputEnabled() {
        View v = getWindow().peekDecorView();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    private TextWatcher textWatcherbm = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The warning fires only when the trimmed text is exactly 120 characters long. Typing
            // the 120th character shows it, while 119 or 121 characters do not. The cursor is then
            // moved to the end.
            String getContent = editText.getText().toString().trim();
            if (getContent.length() == 120) {
                Toast notice = Toast.makeText(QuestionDetailActivity.this, "最大长度为120个字符", Toast.LENGTH_LONG);
                notice.show();
                editText.setSelection(editText.getText().length());
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes back from the reply screen opened from an answer row, which returns
        // its replies as the rslist extra.
        switch (requestCode){
            case 0:
                if(resultCode==RESULT_OK){
                    if(data!=null&&data.getExtras()!=null){
                        List<RS>rsList= (List<RS>)data.getSerializableExtra("rslist");
                        // Counts each reply plus its nested CRS replies. For example, two replies
                        // with CRS sizes 1 and 0 give 1+1+1+0 = 3.
                        int comCount = 0;
                        for(int i=0;i<rsList.size();i++){
                            comCount++;
                            comCount+=rsList.get(i).getCRS().size();
                        }
                        DS ds = dsList.get(pos);
                        // The row at pos is updated and redrawn only when the count differs from
                        // the stored RCOUNT.
                        if(!ds.getRCOUNT().equals(""+comCount)){
                            ds.setRCOUNT(""+comCount);
                            ds.setRS(rsList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, requestCode, data);
    }

    /**
     * Holds the child views of one answer row so getView can rebind a recycled row without looking
     * them up again.
     */
    static class ViewHolder {
        TextView consent_count, com_count;//评论点赞次数,评论的个数
        RoundedImageView comimageViewUserIcon;
        TextView comtextViewUserName;
        TextView comtextViewPulTime;
        TextView comtextViewContnet;
        ImageView img_consent, img_comment,img_delete;
        LinearLayout lineLayout;
        RelativeLayout commreOptLayout;
        LinearLayout ll_delete;
    }
}
