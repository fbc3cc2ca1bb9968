/*
 * Renders the single action row under one post (delete button, reply list and like summary) and
 * sends delete, reply and like requests through the app-wide HttpFactory. A reply dialog offers an
 * emoji pager and clipboard paste. Each request listener turns its outcome into a message code
 * from 0 to 3 for the Handler, which toasts, broadcasts a "delete" intent or calls
 * notifyDataSetChanged so getView rebinds from the updated answerList and favList. The dialog's
 * views are stored in fields (editText, face_layout, pager, indicator) and shared with the
 * keyboard, emoji and text-watcher helpers, so createView must run before any of them is used.
 */
package com.bratanor.edusun.friendlist.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.httpclient.DeleteFriendZoneDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetDeleteAnswerHelper;
import com.bratanor.edusun.friendlist.httpclient.GetFavDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetReviewDataHelper;
import com.bratanor.edusun.friendlist.model.FriendZone;
import com.bratanor.edusun.friendlist.model.FriendZone_ANSWERS;
import com.bratanor.edusun.friendlist.model.FriendZone_FAVOURVOS;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.Utils;
import com.bratanor.widget.CirclePageIndicator;
import com.bratanor.widget.ReviewDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ZoneListAdapter extends BaseAdapter {

    /**
     * Both lists start as the ones held by friendZone. Request results replace them, and
     * friendZone's setters are called with the same list so the two stay in step.
     */
    private List<FriendZone_ANSWERS> answerList;
    private List<FriendZone_FAVOURVOS> favList;


    private LayoutInflater inflater;

    private FriendZone friendZone;
    private Context context;
    /**
     * Holds the errorMsg of the most recent response from any request. Handler case 3 reads it, so
     * a later response overwrites what an earlier failure toast would show.
     */
    private String returnMsg;
    private ZoneListViewAdapter answerAdapter;

    private String userID;
    private String commConent;

    private String source;

    // 自定义的用于发送请求的工厂类
    private HttpFactory mHttpFactory;

    /**
     * Assumed keyboard state, starting true; hideKeybord, showKeybord and the input's click
     * listener flip it. Because it is a field, the state carries over from one reply dialog to the
     * next.
     */
    private boolean isKeybordShow = true;
    /**
     * Points at the input of the most recently created reply dialog; the text watcher, keyboard
     * helpers, clipboard paste and emoji grid all write through it.
     */
    private EditText editText;

    // 显示表情页的viewpager
    private ViewPager mFaceViewPager;

    private CirclePageIndicator mFaceIndicator;

    /**
     * Last emoji page selected; initFacePage reopens the pager at this page the next time a dialog
     * is built.
     */
    private int mCurrentPage = 0;

    // 表情列表
    private List<String> mFaceMapKeys;

    /**
     * Fetched lazily on the first long press in the input box.
     */
    private ClipboardManager mClipboard;

    /**
     * Emoji panel of the latest dialog; stays null until createView first runs.
     */
    private LinearLayout face_layout;

    public ZoneListAdapter(FriendZone friendZone, Context context, String source) {
        this.friendZone = friendZone;
        this.context = context;
        this.source = source;
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once at construction and compared against the post's, each reply's and each like's
        // UID.
        userID = StaticData.getInstance().getUserID();

        answerList = friendZone.getAnsList();
        favList = friendZone.getFavList();

        Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);

        // Built over the reply list as it is at construction time; rebuilt when a reply request
        // returns a new list.
        answerAdapter = new ZoneListViewAdapter(answerList, this.context);
    }

    @Override
    public int getCount() {
        // The adapter always shows exactly one row built from friendZone, so getItem and getItemId
        // carry no per-position data.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First call inflates the row and caches its view lookups in the tag; a recycled view
        // reads them back instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_zone_list, null);

            holder.delete = (TextView) convertView
                    .findViewById(R.id.delete);
            holder.userSpeak = (RelativeLayout) convertView
                    .findViewById(R.id.userSpeak);
            holder.userFav = (RelativeLayout) convertView
                    .findViewById(R.id.userFav);
            holder.favNumber = (TextView) convertView
                    .findViewById(R.id.favNumber);
            holder.lst_Layout = (LinearLayout) convertView
                    .findViewById(R.id.lst_Layout);
            holder.answer_listview = (ListView) convertView
                    .findViewById(R.id.answer_listview);
            holder.favImage = (ImageView) convertView
                    .findViewById(R.id.favImage);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 自己发布的说说可以删除
        if (userID.equals(friendZone.getUID())) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
                    View view = inflater.inflate(R.layout.dialog_confirm,
                            null);
                    dialog.setContentView(view);
                    TextView content = (TextView) view.findViewById(R.id.confirm_content);
                    Button cancle = (Button) view.findViewById(R.id.confirm_cancel);
                    Button sure = (Button) view.findViewById(R.id.confirm_ok);

                    content.setText("要删除这条说说吗?");

                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteFriendZoneData(friendZone.getQID());
                            dialog.dismiss();
                        }
                    });
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // 评论信息列表数据
        if (answerList != null && answerList.size() > 0) {
            holder.lst_Layout.setVisibility(View.VISIBLE);
            holder.answer_listview.setVisibility(View.VISIBLE);
            holder.answer_listview.setAdapter(answerAdapter);
            holder.answer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int answerPosition, long id) {
                    // Tapping a reply opens the dialog addressed to that reply's author, passing
                    // its AID and UID so the request is sent as a reply to that answer.
                    createView(friendZone.getQID(), answerList.get(answerPosition).getAID(), answerList
                                    .get(answerPosition).getUID(), answerList.get(answerPosition)
                                    .getUNAME()
                    );
                    // createView assigns face_layout, so the panel can only be hidden after the
                    // call returns.
                    face_layout.setVisibility(View.GONE);
                }
            });
            holder.answer_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int answerPosition, long id) {
                    // Only the user's own replies get a delete dialog. Returning true consumes the
                    // long press even for others' replies, so no item click follows it.
                    if (userID.equals(answerList.get(answerPosition).getUID())) {
                        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
                        View view1 = inflater.inflate(R.layout.dialog_confirm,
                                null);
                        dialog.setContentView(view1);
                        TextView content = (TextView) view1.findViewById(R.id.confirm_content);
                        Button cancle = (Button) view1.findViewById(R.id.confirm_cancel);
                        Button sure = (Button) view1.findViewById(R.id.confirm_ok);

                        content.setText("要删除这条消息吗?");
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The index is passed along so a successful delete removes that
                                // same entry from answerList.
                                deleteReplyList(answerList.get(answerPosition).getAID(), answerPosition);
                                dialog.dismiss();
                            }
                        });
                        cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }
                    return true;
                }
            });

        } else {
            holder.lst_Layout.setVisibility(View.GONE);
            holder.answer_listview.setVisibility(View.GONE);
        }
        // 回复
        holder.userSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With null AID, ZUID and ZUNAME, the dialog shows the generic hint and the
                // request comments on the post itself.
                createView(friendZone.getQID(), null, null, null);
                face_layout.setVisibility(View.GONE);
            }
        });
        // 赞
        if (favList != null && favList.size() > 0) {
            holder.favNumber.setVisibility(View.VISIBLE);
            // 用户是否赞过了该说说
            holder.favImage.setImageResource(R.drawable.fav_image);

            for (int i = 0; i < favList.size(); i++) {
                if (userID.equals(favList.get(i).getUID())) {
                    holder.favImage.setImageResource(R.drawable.speakedfav);
                }
            }
            // One like shows that name alone. Two or more show the first two names and the total
            // count; e.g. five likes name favList[0] and favList[1], followed by 5.
            if (favList.size() == 1) {
                holder.favNumber.setText(Html.fromHtml("<font color='#178ebf'>"
                        + favList.get(0).getUNAME() + "</font>觉得很赞"
                ));
            } else if (favList.size() > 1) {
                holder.favNumber.setText(Html.fromHtml("<font color='#178ebf'>"
                                + favList.get(0).getUNAME() + "、" + favList.get(1)
                                .getUNAME() + "</font>等" + "<font color='#178ebf'>"
                                + favList.size() + "</font>"
                                + "人觉得很赞"
                ));

            }
        } else {
            // With no likes, the default icon is restored and the count text hidden.
            holder.favImage.setImageResource(R.drawable.fav_image);
            holder.favNumber.setVisibility(View.GONE);

        }

        holder.userFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends a request; the server's result replaces favList, and the row
                // refreshes through message 2.
                getFavData(friendZone.getQID(), source);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's views found once in getView so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView delete;
        RelativeLayout userSpeak;
        RelativeLayout userFav;
        TextView favNumber;

        LinearLayout lst_Layout;
        ListView answer_listview;

        ImageView favImage;
    }

    /**
     * 删除数据请求
     */
    protected void deleteFriendZoneData(String QID) {

        // Deletion counts as done only when errorMsg equals the success text and the status parsed
        // from bean.success is "0"; that sends message 1, and every other outcome sends message 0.
        DeleteFriendZoneDataHelper param = new DeleteFriendZoneDataHelper(QID);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                // 返回很成功
                if (returnMsg.equals("请求成功")) {
                    String status = JsonUtil.getDeleteStatus(bean.success);
                    if ("0".equals(status)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        };

        // The request runs asynchronously on the factory's pool; the listener reports back only
        // through the Handler.
        mHttpFactory
                .getTrendsDataHelper()
                .asyncFriendZoneDeleteParam(mHttpFactory.getPool(), param, listener);

    }

    // 对listview数据进行反馈界面
    private void createView(final String QID, final String AID, final String ZUID,
                            String ZUNAME) {

        // The context is cast to Activity, so the adapter must be constructed with an Activity or
        // this line throws ClassCastException.
        final ReviewDialog reviewDialog = new ReviewDialog(
                (Activity) context, R.style.reviewdialog, R.layout.popupwindow);
        final Button comm_button = (Button) reviewDialog.getCtrl(R.id.btn_send);
        final Button btn_face = (Button) reviewDialog.getCtrl(R.id.comm_sendface);
        editText = (EditText) reviewDialog.getCtrl(R.id.comm_sendmsg);
        // The same watcher instance is attached to each new dialog's input and always reads the
        // current editText field.
        editText.addTextChangedListener(textWatcherbm);

        if (ZUNAME != null && ZUNAME.length() > 0) {

            editText.setHint("回复" + ZUNAME);
        } else {
            editText.setHint("评论点什么吧");
        }

        // These fields are rebound to this dialog's views so the shared helpers act on the latest
        // dialog.
        face_layout = (LinearLayout) reviewDialog
                .findViewById(R.id.face_layout);

        mFaceViewPager = (ViewPager) reviewDialog
                .findViewById(R.id.face_pager);

        mFaceIndicator = (CirclePageIndicator) reviewDialog
                .findViewById(R.id.face_indicator);
        // 添加表情
        initFacePage();

        comm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commConent = editText.getText().toString();
                // Empty or whitespace-only text only shows a toast, and the dialog stays open for
                // editing.
                if (commConent == null || commConent.equals("")
                        || Utils.isWhiteSpace(commConent)) {
                    Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    // The dialog closes right after the request is queued, without waiting for the
                    // response.
                    getReviewData(QID, AID, ZUID, commConent, source);
                    reviewDialog.dismiss();
                }
            }
        });

        btn_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between keyboard and emoji panel: if the keyboard is assumed shown it is
                // hidden and the panel shown, otherwise the reverse.
                if (isKeybordShow) {
                    hideKeybord();
                    face_layout.setVisibility(View.VISIBLE);
                } else {
                    face_layout.setVisibility(View.GONE);
                    showKeybord();
                }
            }
        });

        // 点击输入框时收起表情面板
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input while the panel is open hides the panel and marks the keyboard
                // as shown again; the system raises it on focus.
                if (!isKeybordShow) {

                    face_layout.setVisibility(View.GONE);
                    isKeybordShow = true;
                }
            }
        });

        // 长按输入框时把剪切板内容追加到输入框
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mClipboard == null) {
                    mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                }
                // 取得剪切板中的数据，进行重新组装
                String resultString = editText.getText().toString();
                if (!mClipboard.hasPrimaryClip()) {
                    Toast.makeText(context, "粘贴板为空",
                            Toast.LENGTH_SHORT).show();
                } else {
                    ClipData clipData = mClipboard.getPrimaryClip();
                    int count = clipData.getItemCount();
                    for (int i = 0; i < count; ++i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        CharSequence htmlText = item.coerceToText(context);
                        resultString += htmlText;
                    }
                }
                // Runs even when the clipboard is empty, rewriting the unchanged text.
                editText.setText(resultString);

                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling still runs.
                return false;
            }
        });
        reviewDialog.show();
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private TextWatcher textWatcherbm = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String getContent = editText.getText().toString().trim();
            // The toast appears only when the trimmed text is exactly 120 characters long; the
            // cursor is then moved to the end of the text.
            if (getContent.length() == 120) {
                Toast.makeText(context, "最大长度为120个字符",
                        Toast.LENGTH_LONG).show();
                editText.setSelection(editText.getText().length());

            }

        }
    };

    // 隐藏键盘
    private void hideKeybord() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses editText's window token, so the input must be attached to the dialog window when
        // this runs.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        isKeybordShow = false;
    }

    // 显示键盘
    private void showKeybord() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even though no explicit focus request came
        // from the user.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        isKeybordShow = true;
    }

    private void initFacePage() {
        List<View> mFaceList = new ArrayList<View>();
        // Builds two emoji pages; the loop index is passed to FaceAdapter and FaceUtil as the page
        // number.
        for (int i = 0; i < 2; ++i) {
            mFaceList.add(loadFaceGridView(i));
        }

        FacePageAdeapter adapter = new FacePageAdeapter(mFaceList);
        mFaceViewPager.setAdapter(adapter);
        // Restores the page last chosen in an earlier dialog.
        mFaceViewPager.setCurrentItem(this.mCurrentPage);
        // The page listener is registered on the indicator after binding it to the pager, and it
        // records each selected page in mCurrentPage.
        mFaceIndicator.setViewPager(this.mFaceViewPager);
        adapter.notifyDataSetChanged();
        mFaceIndicator
                .setOnPageChangeListener(
                        new ViewPager.OnPageChangeListener()
                        {
                            @Override
                            public void onPageScrollStateChanged(int arg0)
                            {
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2)
                            {
                            }

                            @Override
                            public void onPageSelected(int arg0)
                            {
                                mCurrentPage = arg0;

                            }
                        });
    }

    private GridView loadFaceGridView(final int current) {
        GridView mFaceGridView = new GridView(context);
        // Seven columns per row; the selector, background and cache hint are transparent so only
        // the emoji images show.
        mFaceGridView.setNumColumns(7);
        mFaceGridView.setSelector(new ColorDrawable(0));
        mFaceGridView.setBackgroundColor(0x00);
        mFaceGridView.setCacheColorHint(0x00);
        mFaceGridView.setHorizontalSpacing(1);
        mFaceGridView.setVerticalSpacing(1);
        mFaceGridView.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT));
        mFaceGridView.setGravity(Gravity.CENTER);
        mFaceGridView.setAdapter(new FaceAdapter(context, current));
        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View convertView,
                                    int position, long id) {
                // Inserts the emoji for this page and cell into whichever input editText points to
                // when the cell is clicked.
                FaceUtil.inputFace(current, position, editText);
            }
        });
        return mFaceGridView;
    }

    /**
     * 提交回复信息
     */
    protected void getReviewData(String QID, String AID, String ZUID,
                                 String CONTENT, String SOURCE) {

        // SOURCE is the value given to the constructor, forwarded unchanged with every reply and
        // like.
        GetReviewDataHelper param = new GetReviewDataHelper(QID, AID, ZUID,
                CONTENT, SOURCE);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                // 返回很成功
                if (returnMsg.equals("请求成功")) {
                    // The server returns the full reply list, which replaces answerList, and a
                    // fresh adapter is built over it; message 2 then makes getView attach that
                    // adapter.
                    answerList = JsonUtil.getFriEntity(bean.success);
                    friendZone.setAnsList(answerList);
                    answerAdapter = new ZoneListViewAdapter(answerList, context);
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };

        mHttpFactory
                .getTrendsDataHelper()
                .asyncReviewParam(mHttpFactory.getPool(), param, listener);

    }

    /**
     * 删除回复信息请求
     */
    protected void deleteReplyList(String AID, final int position) {

        GetDeleteAnswerHelper param = new GetDeleteAnswerHelper(AID);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                // 返回很成功
                if (returnMsg.equals("请求成功")) {
                    String status = JsonUtil.getDeleteStatus(bean.success);
                    if ("0".equals(status)) {
                        // Removes by the index captured at the long press, which is assumed to
                        // match the same entry in answerList.
                        answerList.remove(position);
                        friendZone.setAnsList(answerList);
                        handler.sendEmptyMessage(2);

                    } else {
                        // A non-"0" status gives the generic failure toast, while a non-success
                        // errorMsg below shows the server's own message through case 3.
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };

        mHttpFactory
                .getTrendsDataHelper()
                .asyncDeleteAnswerData(mHttpFactory.getPool(), param, listener);
    }

    // 给说说点赞
    protected void getFavData(String QID, String SOURCE) {

        GetFavDataHelper param = new GetFavDataHelper(SOURCE, QID);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                // 返回很成功
                if (returnMsg.equals("请求成功")) {
                    // The server's like list replaces favList wholesale; getView recomputes the
                    // icon and summary from it.
                    favList = JsonUtil.getFavList(bean.success);
                    friendZone.setFavList(favList);

                    handler.sendEmptyMessage(2);

                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };

        mHttpFactory
                .getTrendsDataHelper()
                .asyncFavDataRequestParam(mHttpFactory.getPool(), param, listener);

    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the adapter; all UI work from request results goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 reports a failed delete of the post or a reply.
                    Toast.makeText(context, "删除失败", 1000).show();
                    break;
                case 1:
                    ((Activity) context).sendBroadcast(new Intent("delete")
                            .putExtra("QID", friendZone.getQID()));
                    break;
                case 2:
                    // Code 2 rebinds the single row from answerList, favList and answerAdapter.
                    notifyDataSetChanged();
                    break;

                case 3:
                    // Code 3 shows the errorMsg of the latest response.
                    Toast.makeText(context, returnMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
