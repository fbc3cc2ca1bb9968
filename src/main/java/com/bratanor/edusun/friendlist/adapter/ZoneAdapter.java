/*
 * Binds a list of friend-zone posts to list rows and drives every action a row offers: copying or
 * collecting the post text, deleting one's own post, liking, commenting, and replying to or
 * deleting comments. getView fills a reused row from the FriendZone model and builds a fresh
 * ZoneListAdapter on each bind, which shows the action bar, likes and comments under the post.
 * Each network action goes through HttpFactory with a RequestListener whose callback stores the
 * server message in returnMsg and posts a code to a Handler. That Handler then shows a toast,
 * sends a broadcast or redraws the row. One popup, one comment dialog with its face pager, and the
 * keyboard flag are shared by all rows, so listeners on them are re-attached each time a row opens
 * them.
 */
package com.bratanor.edusun.friendlist.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.httpclient.DeleteFriendZoneDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetCollectDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetDeleteAnswerHelper;
import com.bratanor.edusun.friendlist.httpclient.GetFavDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetReviewDataHelper;
import com.bratanor.edusun.friendlist.model.FriendZone;
import com.bratanor.edusun.friendlist.model.FriendZone_ANSWERS;
import com.bratanor.edusun.friendlist.model.FriendZone_FAVOURVOS;
import com.bratanor.edusun.friendlist.model.FriendZone_File;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.GetBonusHelper;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.Utils;
import com.bratanor.widget.CirclePageIndicator;
import com.bratanor.widget.GroupGridView;
import com.bratanor.widget.ReviewDialog;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 我邦ListView适配器
 */

public class ZoneAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private FriendZone friZone;
    private ZoneGridViewAdapter gridAdapter;
    private ZoneListAdapter listAdapter;
    private Context context;
    private ImageLoader imageLoaderd;
    private List<FriendZone> list;
    private String source;
    private UserInfo userInfo;
    private PopupWindow popupWindow;
    private TextView copy, shoucang;

    private HttpFactory mHttpFactory;
    private String returnMsg;
    private ClipboardManager mClipboard;

    /**
     * The context must be an Activity, because initFaceView casts it to build the comment dialog.
     * The popup and the dialog are built once here and shared by all rows, so they exist before
     * getView runs. userInfo is looked up by the logged-in user ID from StaticData.
     */
    public ZoneAdapter(Context context,
                       ImageLoader imageLoader, List<FriendZone> list, String source) {
        this.context = context;
        this.imageLoaderd = imageLoader;
        this.list = list;
        this.source = source;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        userInfo = DbUtil.getInstance().getUserInfoById(
                StaticData.getInstance().getUserID());
        initPopupWindow(inflater);
        initFaceView();
        Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);
    }

    /**
     * 初始化反馈
     */
    private ReviewDialog reviewDialog;
    /**
     * The send button, face button and input box come from the shared dialog. Their touch
     * listeners are set each time a row opens the dialog, so a send posts to that row's post.
     */
    private Button comm_button, btn_face;
    private EditText editText;
    private String commConent;
    private ViewPager mFaceViewPager;
    private CirclePageIndicator mFaceIndicator;
    private LinearLayout face_layout;
    /**
     * Inflates the comment dialog from R.layout.popupwindow and pulls out its controls. The face
     * panel views must be found before initFacePage fills the pager.
     */
    private void initFaceView() {
        reviewDialog = new ReviewDialog((Activity) context,
                R.style.reviewdialog, R.layout.popupwindow);
        comm_button = (Button) reviewDialog.getCtrl(R.id.btn_send);
        btn_face = (Button) reviewDialog.getCtrl(R.id.comm_sendface);
        editText = (EditText) reviewDialog.getCtrl(R.id.comm_sendmsg);
        // 监听EditText
        editText.addTextChangedListener(textWatcherbm);

        face_layout = (LinearLayout)reviewDialog.findViewById(R.id.face_layout);
        mFaceViewPager = (ViewPager)reviewDialog.findViewById(R.id.face_pager);
        mFaceIndicator = (CirclePageIndicator)reviewDialog.findViewById(R.id.face_indicator);
        initFacePage();
    }
    /**
     * Builds two face pages with indexes 0 and 1, each a grid fed by FaceAdapter for that index.
     * The indicator follows the pager and records the page last selected in mCurrentPage.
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
     * Returns a seven-column transparent grid for one face page. Tapping a cell hands the page
     * index and the cell position to FaceUtil.inputFace together with the comment box, so the
     * index given here must match the one given to FaceAdapter. For example, cell 9 on page 1 is
     * passed as (1, 9).
     */
    private GridView loadFaceGridView(final int current) {

        GridView mFaceGridView = new GridView(context);
        mFaceGridView.setNumColumns(7);
        // The transparent selector and the zero cache hint keep the grid from drawing a pressed
        // highlight or a coloured background while it scrolls.
        mFaceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFaceGridView.setBackgroundColor(Color.TRANSPARENT);
        mFaceGridView.setCacheColorHint(0);
        mFaceGridView.setHorizontalSpacing(1);
        mFaceGridView.setVerticalSpacing(1);
        mFaceGridView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mFaceGridView.setGravity(Gravity.CENTER);
        mFaceGridView.setAdapter(new FaceAdapter(context, current));
        mFaceGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View convertView,
                                    int position, long id) {
                FaceUtil.inputFace(current, position, editText);
            }
        });
        return mFaceGridView;
    }

    private List<String> mFaceMapKeys;
    private int mCurrentPage = 0;
    /**
     * Whether the soft keyboard is taken to be up. hideKeybord and showKeybord set it, and the
     * face button reads it to choose between the face panel and the keyboard. It starts true and
     * is shared by every row.
     */
    private boolean isKeybordShow = true;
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
            // The count is taken after trimming and must equal exactly 120, so the toast appears
            // when the 120th character is typed and not again at 121. For example, "  abc  "
            // counts as 3. The watcher only warns and moves the cursor to the end; it does not cut
            // the text.
            String getContent = editText.getText().toString().trim();
            if (getContent.length() == 120) {
                Toast.makeText(context, "最大长度为120个字符", Toast.LENGTH_LONG).show();
                editText.setSelection(editText.getText().length());
            }
        }
    };

    /**
     * Creates the shared copy/collect popup with content height and one third of the display
     * width, for example 360 px on a display 1080 px wide. copy and shoucang are kept so each
     * long-pressed row can attach its own listeners.
     */
    private void initPopupWindow(LayoutInflater inflater) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        View view = LayoutInflater.from(context).inflate(
                R.layout.zone_popuwindow, null);

        popupWindow = new PopupWindow(view, wm.getDefaultDisplay().getWidth()/3,
                LayoutParams.WRAP_CONTENT,true);

        copy = (TextView) view.findViewById(R.id.copy);
        shoucang = (TextView) view.findViewById(R.id.takein);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; otherwise there is one row per post.
        return (null == list ? 0 : list.size());
    }

    @Override
    public Object getItem(int position) {
        return (null == list ? null : list.get(position));
    }

    @Override
    public long getItemId(int position) {
        return (null == list ? 0 : position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;
        // Views are looked up only when a new row is inflated. A recycled row carries its
        // ViewHolder as its tag, so every field below is reset on each bind or the row would keep
        // the previous post's state.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_friend_zone, null);
            holder.userIcon = (RoundedImageView) convertView
                    .findViewById(R.id.userIcon);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.userTime = (TextView) convertView.findViewById(R.id.userTime);
            holder.userContent = (TextView) convertView
                    .findViewById(R.id.userContent);
            holder.grid_Layout = (LinearLayout) convertView
                    .findViewById(R.id.grid_Layout);

            holder.list_item_grid = (GroupGridView) convertView
                    .findViewById(R.id.list_item_grid);
            holder.list_item_grid.setClickable(false);
            holder.list_item_grid.setPressed(false);
            holder.list_item_grid.setEnabled(false);
            holder.zone_item_listview = (ListView) convertView
                    .findViewById(R.id.item_listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // friZone is an adapter-wide field overwritten on every bind. Code that runs later, such
        // as the listeners, relies on position or on the ZoneListAdapter's own reference instead
        // of this field.
        friZone = list.get(position);
        if (friZone.getUHDURL().length() > 0
                && !friZone.getUHDURL().equals("")) {
            imageLoaderd.DisplayImage("http://"
                    + StaticData.getInstance().GetFileServerIP()
                    + ":" + StaticData.getInstance().getFSPT() + friZone.getUHDURL(),
                    holder.userIcon);
        } else {
            holder.userIcon.setImageResource(R.drawable.icon_head_normal);// 无头像时的默认图片
        }
        holder.userName.setText(friZone.getUNAME());
        holder.userTime.setText(AllUtill.getFormatTime(friZone.getTIME()));
        // The post text goes through ExpressionUtil, which turns it into a spannable string before
        // display.
        holder.userContent.setText(ExpressionUtil
                .convertNormalStringToSpannableString(context,
                        friZone.getCONTENT()));

        // The popup is shared, so each long-press re-attaches the copy and collect listeners with
        // this row's position before either can be tapped. Returning false leaves the long-press
        // unconsumed.
        holder.userContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupWindow(v);
                copy.setOnTouchListener(new TvOnTouch(context, position));
                shoucang.setOnTouchListener(new TvOnTouch(context, position));
                return false;
            }

        });
        // One photo is shown in a single column and two or more in three columns, so four photos
        // lay out as a row of three and a row of one. The new ZoneGridViewAdapter gets the
        // poster's name and avatar path along with the photos and the source string.
        List<FriendZone_File> photoList = friZone.getFileList();
        if (null != friZone.getFileList() && friZone.getFileList().size() > 0) {
            holder.grid_Layout.setVisibility(View.VISIBLE);
            holder.list_item_grid.setVisibility(View.VISIBLE);
            if (friZone.getFileList().size() == 1) {
                holder.list_item_grid.setNumColumns(1);
            } else {
                holder.list_item_grid.setNumColumns(3);
            }
            gridAdapter = new ZoneGridViewAdapter(context, imageLoaderd,
                    photoList, source, friZone.getUNAME(), friZone.getUHDURL());
            holder.list_item_grid.setAdapter(gridAdapter);

        } else {
            holder.grid_Layout.setVisibility(View.GONE);
            holder.list_item_grid.setVisibility(View.GONE);
        }

        // A new one-row ZoneListAdapter is built on every bind, so likes and comments are read
        // fresh from this post's model. Its requests write their results back to the model, so
        // those results survive the next bind.
        listAdapter = new ZoneListAdapter(friZone);
        holder.zone_item_listview.setAdapter(listAdapter);
        return convertView;
    }


    /**
     * Shows the popup under the pressed view, shifted 10 dp left and 70 dp up after conversion by
     * dip2px; at density 2 that is 20 px and 140 px. Outside touches close it, and setting a
     * background drawable is what lets a PopupWindow react to them.
     */
    protected void showPopupWindow(View v) {
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v,-dip2px(context,10),-dip2px(context,70));
    }

    /**
     * Serves the single row under each post: the delete link, the like and comment buttons, the
     * like summary and the nested comment list for one FriendZone. It keeps its own like and
     * comment lists plus the reply target that the shared dialog's send button reads. Its requests
     * update these and redraw the row through listHandler.
     */
    class ZoneListAdapter extends BaseAdapter {
        private FriendZone friendZone;
        private List<FriendZone_ANSWERS> answerList;
        private List<FriendZone_FAVOURVOS> favList;
        /**
         * QID is set on each bind. AID, UID and UNAME name the comment being replied to and are
         * empty for a top-level comment.
         */
        private String QID = "", AID = "", UID = "", UNAME = "";

        private ZoneListViewAdapter answerAdapter;
        private GetBonusHelper getBonusHelper = new GetBonusHelper();
        private String userID;

        public ZoneListAdapter(FriendZone friendZone) {
            super();
            this.friendZone = friendZone;
            userID = StaticData.getInstance().getUserID();
            answerList = this.friendZone.getAnsList();
            favList = this.friendZone.getFavList();
            answerAdapter = new ZoneListViewAdapter(answerList, context);
        }

        @Override
        public int getCount() {
            // There is always exactly one row, so position is ignored and getItem returns nothing.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            if (null == convertView) {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_zone_list, null);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                holder.userSpeak = (RelativeLayout) convertView
                        .findViewById(R.id.userSpeak);
                holder.userFav = (RelativeLayout) convertView
                        .findViewById(R.id.userFav);
                holder.favNumber = (TextView) convertView.findViewById(R.id.favNumber);
                holder.lst_Layout = (LinearLayout) convertView.findViewById(R.id.lst_Layout);
                holder.answer_listview = (ListView) convertView.findViewById(R.id.answer_listview);
                holder.favImage = (ImageView)convertView.findViewById(R.id.favImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            QID = friendZone.getQID();

            // Only the author of the post, matched by the logged-in user ID, sees the delete link.
            // The visibility is set in both branches because the row may be recycled.
            if (userID.equals(friendZone.getUID())) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A confirm dialog is built on each tap. Only its OK button sends the
                        // delete, and both buttons close it.
                        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
                        View view = inflater.inflate(
                                R.layout.dialog_confirm, null);
                        dialog.setContentView(view);

                        final TextView content = (TextView) view
                                .findViewById(R.id.confirm_content);
                        Button cancle = (Button) view
                                .findViewById(R.id.confirm_cancel);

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
            // The like icon is reset first and switched to the liked image only if the logged-in
            // user is among the likers. With one liker the summary names that person. With more it
            // names the first two and gives the count, so likers A, B and C read "A、B等3人觉得很赞".
            if (null != favList && favList.size() > 0) {
                holder.favNumber.setVisibility(View.VISIBLE);
                holder.favImage.setImageResource(R.drawable.fav_image);
                for (int i = 0; i < favList.size(); i++) {
                    if (userID.equals(favList.get(i).getUID())) {
                        holder.favImage.setImageResource(R.drawable.speakedfav);
                    }
                }
                if (favList.size() == 1) {
                    holder.favNumber.setText(Html
                            .fromHtml("<font color='" + "#178ebf" + "'>"
                                    + favList.get(0).getUNAME()
                                    + "</font>觉得很赞"));
                } else if (favList.size() > 1) {
                    holder.favNumber
                            .setText(Html.fromHtml("<font color='" + "#178ebf"
                                    + "'>" + favList.get(0).getUNAME() + "、"
                                    + favList.get(1).getUNAME() + "</font>等"
                                    + "<font color='" + "#178ebf" + "'>"
                                    + favList.size() + "</font>人觉得很赞"));
                }

            } else {
                holder.favImage.setImageResource(R.drawable.fav_image);
                holder.favNumber.setVisibility(View.GONE);
            }
            // Liking sends the post's QID with the outer adapter's source. The like list the
            // server returns replaces the local one.
            holder.userFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFavData(friendZone.getQID(), source);
                }
            });

            // Opening the dialog from the comment button clears the reply target, so a send
            // becomes a top-level comment on this post. New MyOnTouch listeners from this
            // ZoneListAdapter are attached because the dialog is shared and the send must read
            // this row's QID and target. The face panel starts hidden.
            holder.userSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reviewDialog.show();
                    editText.setText(null);
                    AID = "";
                    UID = "";
                    UNAME = "";

                    if (null != UNAME && UNAME.length() > 0) {
                        editText.setHint("回复" + UNAME);
                    } else {
                        editText.setHint("评论点什么吧");
                    }
                    comm_button.setOnTouchListener(new MyOnTouch(context));
                    btn_face.setOnTouchListener(new MyOnTouch(context));
                    editText.setOnTouchListener(new MyOnTouch(context));
                    face_layout.setVisibility(View.GONE);
                }
            });
            // 添加listView布局
            if (null != answerList && answerList.size() > 0) {
                // The nested list and its listeners are set only when there are comments.
                // Otherwise both containers are hidden, so a recycled row shows none.
                holder.lst_Layout.setVisibility(View.VISIBLE);
                holder.answer_listview.setVisibility(View.VISIBLE);
                holder.answer_listview.setAdapter(answerAdapter);
                holder.answer_listview
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView,
                                                    View view, int i, long l) {
                                // Tapping a comment opens the same dialog but records that
                                // comment's AID, author UID and name. The send then becomes a
                                // reply and the hint reads 回复 plus the name; a comment with no
                                // name gets the generic prompt.
                                reviewDialog.show();
                                editText.setText(null);
                                AID = answerList.get(i).getAID();
                                UID = answerList.get(i).getUID();
                                UNAME = answerList.get(i).getUNAME();
                                if (null != UNAME && UNAME.length() > 0) {
                                    editText.setHint("回复" + UNAME);
                                } else {
                                    editText.setHint("评论点什么吧");
                                }
                                comm_button.setOnTouchListener(new MyOnTouch(context));
                                btn_face.setOnTouchListener(new MyOnTouch(context));
                                editText.setOnTouchListener(new MyOnTouch(context));
                                face_layout.setVisibility(View.GONE);
                            }

                        });

                holder.answer_listview
                        .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> adapterView,
                                                           View view, final int position, long l) {
                                // Only comments written by the logged-in user can be deleted, and
                                // only after confirmation. The method returns true in every case,
                                // so the long-press is not also handled as a tap.
                                if (userID.equals(answerList.get(position).getUID())) {
                                    final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
                                    View dialogView = inflater.inflate(
                                            R.layout.dialog_confirm, null);
                                    dialog.setContentView(dialogView);

                                    final TextView content = (TextView) dialogView
                                            .findViewById(R.id.confirm_content);
                                    Button cancle = (Button) dialogView
                                            .findViewById(R.id.confirm_cancel);

                                    Button sure = (Button) dialogView
                                            .findViewById(R.id.confirm_ok);

                                    content.setText("要删除这条消息吗?");
                                    sure.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The position captured at the long-press is used
                                            // later to remove the local entry once the server
                                            // confirms.
                                            deleteReplyList(answerList.get(position).getAID(), position);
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
            return convertView;
        }

        /**
         * Caches the views of the single action row so a recycled row skips findViewById.
         */
        class ViewHolder2 {
            ListView answer_listview;
            RelativeLayout userFav, userSpeak;
            TextView favNumber, delete;
            LinearLayout lst_Layout;
            ImageView favImage;
        }

        /**
         * 删除我的说说
         */
        protected void deleteFriendZoneData(String QID) {
            // An exchange counts as successful only when errorMsg equals the fixed success text.
            // Success with parsed status "0" posts code 1, which broadcasts the deleted QID. A
            // non-zero status or a failed exchange posts code 0, the delete-failed toast.
            DeleteFriendZoneDataHelper param = new DeleteFriendZoneDataHelper(QID);
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(ResponseBean response) {
                    returnMsg = response.errorMsg;
                    if (returnMsg.equals("请求成功")) {
                        String status = JsonUtil.getDeleteStatus(response.success);
                        if ("0".equals(status)) {
                            listHandler.sendEmptyMessage(1);
                        } else {
                            listHandler.sendEmptyMessage(0);
                        }
                    } else {
                        listHandler.sendEmptyMessage(0);
                    }

                }
            };
            mHttpFactory.getTrendsDataHelper().asyncFriendZoneDeleteParam(
                    mHttpFactory.getPool(), param, listener);
        }

        /**
         * 点赞请求
         */
        protected void getFavData(String QID, String source) {
            // On success the returned list replaces favList and is stored on the FriendZone, a
            // bonus is requested with code 0203 for this user, and code 2 redraws the row.
            // Otherwise code 3 shows the server message.
            GetFavDataHelper param = new GetFavDataHelper(source, QID);
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(ResponseBean response) {
                    returnMsg = response.errorMsg;
                    if (returnMsg.equals("请求成功")) {
                        favList = JsonUtil.getFavList(response.success);
                        friendZone.setFavList(favList);
                        getBonusHelper.getBonus("0203", userID);
                        listHandler.sendEmptyMessage(2);
                    } else {
                        listHandler.sendEmptyMessage(3);
                    }
                }
            };
            mHttpFactory.getTrendsDataHelper().asyncFavDataRequestParam(
                    mHttpFactory.getPool(), param, listener);
        }

        /**
         * 回复消息请求
         */
        protected void getReviewData(String QID, String AID, final String ZUID, String CONTENT, String SOURCE) {

            // ZUID is the UID of the comment being replied to and is empty for a top-level
            // comment. On success the returned comments replace answerList and a new
            // ZoneListViewAdapter is made. The redraw that code 2 triggers attaches this new
            // adapter to the nested list.
            GetReviewDataHelper param = new GetReviewDataHelper(QID, AID, ZUID, CONTENT, SOURCE);
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(ResponseBean response) {
                    returnMsg = response.errorMsg;
                    if (returnMsg.equals("请求成功")) {
                        answerList = JsonUtil.getFriEntity(response.success);
                        friendZone.setAnsList(answerList);
                        answerAdapter = new ZoneListViewAdapter(answerList, context);
                        // The bonus with code 0202 goes only to top-level comments. A reply passes
                        // its target's UID, so no bonus is requested for it.
                        if (TextUtils.isEmpty(ZUID)) {
                            getBonusHelper.getBonus("0202", userID);
                        }
                        listHandler.sendEmptyMessage(2);
                    } else {
                        listHandler.sendEmptyMessage(3);
                    }
                }
            };
            mHttpFactory.getTrendsDataHelper().asyncReviewParam(
                    mHttpFactory.getPool(), param, listener);
        }

        /**
         * 删除回复的消息请求
         */
        protected void deleteReplyList(String AID, final int position) {
            // A delete confirmed with status "0" removes the entry at the captured position from
            // answerList and stores the list on the model before the redraw. A non-zero status
            // shows the delete-failed toast, and a failed exchange shows the server message.
            // Because the list is changed in place, the position must still point at the same
            // comment when the reply arrives.
            GetDeleteAnswerHelper param = new GetDeleteAnswerHelper(AID);
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(ResponseBean response) {
                    returnMsg = response.errorMsg;
                    if (returnMsg.equals("请求成功")) {
                        String status = JsonUtil.getDeleteStatus(response.success);
                        if ("0".equals(status)) {
                            answerList.remove(position);
                            friendZone.setAnsList(answerList);
                            listHandler.sendEmptyMessage(2);
                        } else {
                            listHandler.sendEmptyMessage(0);
                        }
                    } else {
                        listHandler.sendEmptyMessage(3);
                    }
                }
            };
            mHttpFactory.getTrendsDataHelper().asyncDeleteAnswerData(
                    mHttpFactory.getPool(), param,
                    listener);
        }

        /**
         * Listview发送按钮触摸事件
         */
        class MyOnTouch implements View.OnTouchListener {

            private Context mContext;

            public MyOnTouch(Context context) {
                super();
                this.mContext = context;
            }

            /**
             * Acts only on ACTION_UP and returns false, so the buttons and the input box keep
             * their normal touch handling. The send button posts the text with this adapter's QID,
             * its reply target and the outer source, then hides the keyboard and closes the
             * dialog. Empty or whitespace-only text only shows a toast.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.btn_send) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        commConent = editText.getText().toString();
                        if (null == commConent || commConent.equals("")
                                || Utils.isWhiteSpace(commConent)) {
                            Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            getReviewData(QID, AID,
                                    UID, commConent, source);
                            hideKeybord();
                            reviewDialog.dismiss();
                        }
                    }
                } else if (v.getId() == R.id.comm_sendface) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The face button flips between keyboard and face panel by reading
                        // isKeybordShow, which hideKeybord sets false and showKeybord sets true.
                        if (isKeybordShow) {
                            hideKeybord();
                            face_layout.setVisibility(View.VISIBLE);
                        } else {
                            face_layout.setVisibility(View.GONE);
                            showKeybord();
                        }
                    }

                } else if (v.getId() == R.id.comm_sendmsg) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Touching the input box while the face panel is up hides the panel and
                        // marks the keyboard as shown, so the next press of the face button hides
                        // the keyboard again.
                        if (!isKeybordShow) {
                            face_layout.setVisibility(View.GONE);
                            isKeybordShow = true;
                        }
                    }
                }
                return false;
            }
        }


        /**
         * Carries out the UI side of this adapter's requests. Code 0 shows the delete-failed
         * toast, 1 broadcasts an Intent with action "delete" carrying the post's QID, 2 redraws
         * this one-row adapter and 3 shows returnMsg. A Handler made this way is bound to the
         * Looper of the thread that creates the adapter, so these steps run there.
         */
        private Handler listHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(context, "删除失败",
                                1000).show();
                        break;
                    case 1:
                        ((Activity) context).sendBroadcast(new Intent(
                                "delete").putExtra("QID",
                                friendZone.getQID()));
                        break;
                    case 2:
                        notifyDataSetChanged();
                        break;
                    case 3:
                        // returnMsg is the outer adapter's field and holds the message from
                        // whichever response set it last.
                        Toast.makeText(context, returnMsg, Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        };
    }

    /**
     * Caches the views of a post row; it is stored as the row's tag.
     */
    class ViewHolder {
        RoundedImageView userIcon;// 头像
        TextView userName;// 姓名
        TextView userTime;// 时间
        TextView userContent;// 内容
        LinearLayout grid_Layout;
        GroupGridView list_item_grid;// gridView
        ListView zone_item_listview;// listView
    }

    /**
     * 复制、收藏点击事件
     */
    class TvOnTouch implements View.OnTouchListener {

        private Context mContext;
        /**
         * mPosition indexes list when the touch ends, so the post that is copied or collected is
         * the one that was long-pressed.
         */
        private int mPosition;

        public TvOnTouch(Context context, int position) {
            super();
            this.mContext = context;
            this.mPosition = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.copy) {
                TextView tv = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(Color.rgb(0x00, 0xcd, 0x66));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                    if(mClipboard == null){
                        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("simple text", list.get(mPosition).getCONTENT());
                    // 将ClipData内容放到系统剪贴板里。
                    mClipboard.setPrimaryClip(mClipData);
                    if(popupWindow !=null ){
                        popupWindow.dismiss();
                    }
                }
            } else if (v.getId() == R.id.takein) {
                TextView tv = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(Color.rgb(0x00, 0xcd, 0x66));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                    getCollectData(source, list.get(mPosition).getUNAME(),
                            list.get(mPosition)
                                    .getUHDURL(),
                            list.get(mPosition)
                                    .getCONTENT(),
                            "0");
                    if(popupWindow !=null ){
                        popupWindow.dismiss();
                        }
                }
            }
            return true;
        }
    }
    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation. At
     * density 1.5, 10 dp gives 15.5, which becomes 15, and 70 dp gives 105.5, which becomes 105.
     */
    public static int dip2px(Context context, float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue*scale + 0.5f);
    }

    /**
     * 收藏通知
     */
    protected void getCollectData(String source,String userName,String headUrl,String content,String ctType) {
        // Sends the collect request. Success with status "0" posts 0 (收藏成功), another status posts
        // 1 (收藏失败), and a failed exchange posts 2, which shows the server message from returnMsg.
        GetCollectDataHelper param = new GetCollectDataHelper(source,userName,headUrl,content,ctType);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean response) {
                returnMsg = response.errorMsg;
                if(returnMsg.equals("请求成功")){
                    String status = JsonUtil.getDeleteStatus(response.success);
                    if("0".equals(status)){
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                }else{
                    handler.sendEmptyMessage(2);
                }
            }
        };
        mHttpFactory.getTrendsDataHelper().asyncCollectData(mHttpFactory.getPool(), param, listener);
    }

    /**
     * Shows the result of a collect request on the thread that created the adapter; the codes
     * match those posted by getCollectData.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    Toast.makeText(context, "收藏成功", 1000).show();
                    break;
                case 1:
                    Toast.makeText(context, "收藏失败...", 1000).show();
                    break;
                case 2:
                    Toast.makeText(context, returnMsg, 1000).show();
                    break;
            }
        }
    };
    /**
     * 隐藏键盘
     */
    private void hideKeybord() {
        // Hides the keyboard using the comment box's window token and marks it hidden for the face
        // button.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        isKeybordShow = false;
    }

    /**
     * 显示键盘及键盘的相关操作
     */
    private void showKeybord() {
        // Asks the input method to show the keyboard for the comment box and marks it shown.
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 2);
        isKeybordShow = true;
    }
}
