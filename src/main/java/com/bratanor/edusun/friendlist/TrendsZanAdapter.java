/*
 * Shows one row of praise and comment controls for a single feed entry (the TD passed in), and
 * runs the network actions behind that row: toggling praise, posting a comment from a bottom
 * dialog with an emoji pager, and deleting the entry when the current user wrote it. getView reads
 * the TD's praise and comment lists each time it runs, and the flag string decides which sections
 * are shown. Request callbacks change the shared TD in place and send codes to the handler. The
 * handler shows toasts, closes the dialog, or broadcasts "refresh_zan_reply_num" or "delete" so
 * the hosting screen can redraw. The comment dialog is built on the first tap and reused after
 * that.
 */
package com.bratanor.edusun.friendlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.Utils;
import com.bratanor.widget.CirclePageIndicator;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.ReviewDialog;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.widget.SureListView;
import com.bratanor.xml.bean.COMLS;
import com.bratanor.xml.bean.TD;
import com.bratanor.xml.bean.ZANLS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendsZanAdapter extends BaseAdapter {
	private Context mContext;
	
	private LayoutInflater inflater;
	
	/**
	 * Shared by every getView call; the praise click listener reads this field when it is clicked,
	 * so it uses the holder from the most recent render.
	 */
	ViewHoler holder;
	
	private TD mTD;//td
	
	private HttpFactory mHttpFactory;
	/**返回信息*/
	private String returnMsg;
	
	private ImageLoader loader;
	
	private List<ZANLS> mZanList;
	/**用户Id**/
	private String mUserId;

	/**
	 * Praise state sent with the request: "1" when the TD's ISFAVOR is "0", otherwise "0".
	 */
	private String zanFlag = "0";
	/**
	 * These three are cleared to "" when a praise request completes and are filled only after its
	 * JSON parses.
	 */
	private String ZanDtId;
	private String zanType;
	private String zanCount="0";
	/**评论头像*/
	private String commImageUrl;
	
	/**
	 * Starts at "-1" and is replaced by the TD's DTID each time the comment area is tapped, just
	 * before createView runs.
	 */
	private String commDtId = "-1";
	
	//键盘相关
	private LinearLayout face_layout;
	private EditText editText;
	private int screenWidth = 0;
	/**
	 * 表情
	 */
	private ViewPager mFaceViewPager;
	private CirclePageIndicator mFaceIndicator;
	private List<String> mFaceMapKeys;
	
	/**
	 * Starts true, so the first tap on the face button hides the keyboard and opens the emoji
	 * panel instead of the reverse.
	 */
	private boolean isKeybordShow = true;
	
	private ReviewDialog reviewDialog = null;
	/**
	 * True while a praise request for that DTID is in flight (set in onStart) and false after
	 * onComplete; a missing key or false lets a new request go out.
	 */
	private Map<String, Boolean> isZan = new HashMap<String, Boolean>();//防止重复点赞
	/**
	 * Reads the user id and the HTTP factory once, so later requests use the values present at
	 * construction; the face key list follows the map's iteration order.
	 */
	public TrendsZanAdapter(Context context, TD td,ImageLoader loader) {
		mContext = context;
		mTD = td;
		this.loader = loader;
		mZanList = new ArrayList<ZANLS>();
		inflater = LayoutInflater.from(mContext);
		mUserId = StaticData.getInstance().getUserID();
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		
		Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	@Override
	public int getCount() {
		// Always a single row for the single TD; position is never used to pick data, so getItem
		// and getItemId return fixed values.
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
		// Read from the TD on every render, so edits made by isZanData or the comment callback
		// appear once the list is redrawn.
		mZanList = mTD.getZANLS();
		List<COMLS> commList = mTD.getCOMLS();
		
		if (convertView == null) {
			holder = new ViewHoler();
			convertView = inflater.inflate(
					R.layout.trend_main_zan_itemt, null);
			// dt 点赞评论区域
			holder.dzp = (RelativeLayout) convertView.findViewById(R.id.trend_main_zan_rl);
			//动态删除区域
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.commdeleteOptLayout);
			//动态点赞区域
			holder.ZanLayout = (RelativeLayout) convertView.findViewById(R.id.commZanOptLayout);
			holder.zanImgView = (ImageView) convertView.findViewById(R.id.commZanImgView);
			holder.zan_num = (TextView) convertView.findViewById(R.id.zan_num);
			//动态评论区域
			holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.commOptLayout);
			holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
			
			
			//动态2 点赞评论区域
			holder.rl_zan = (RelativeLayout) convertView.findViewById(R.id.commZanImgView_ll);
			holder.zan_tv_one = (TextView) convertView.findViewById(R.id.commZanImgView_tv_one);
			holder.zan_tv_two = (TextView) convertView.findViewById(R.id.commZanImgView_tv_two);
			holder.reply_num_list = (TextView) convertView.findViewById(R.id.reply_num_list);
			holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.dtCommLayout);
			holder.replyList = (SureListView) convertView.findViewById(R.id.reply_listview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoler) convertView.getTag();
			// A reused row first hides both detail sections so visibility from an earlier render
			// does not linger; the checks below show them again where needed.
			holder.rl_zan.setVisibility(View.GONE);
			holder.ll_reply.setVisibility(View.GONE);
		}
		// The delete area appears only when AUTHID equals the current user id; a null author hides
		// it.
		if(mTD.getAUTHID()!=null&&mTD.getAUTHID().equals(StaticData.getInstance().getUserID())){
			holder.deleteLayout.setVisibility(View.VISIBLE);
		}else{
			holder.deleteLayout.setVisibility(View.GONE);
		}
		if(mTD.getISFAVOR().equals("1")){
			holder.zanImgView.setImageResource(R.drawable.icon_public_praise_pressed);
		}else{
			holder.zanImgView.setImageResource(R.drawable.icon_public_praise_normal);
		}
		if (mZanList != null && mZanList.size() > 0) {
			//点赞
			holder.zan_num.setText(mTD.getZANNUMB());
			if(mZanList.size()>99){
				holder.zan_num.setText("99+");
			}
			//动态2点赞评论
			if(!"0".equals(flag)){
				holder.rl_zan.setVisibility(View.VISIBLE);
				String msg = "";// 点赞名字
				// Takes the last two entries, the last one first, e.g. [A, B, C] gives "C,B"; a
				// single entry shows only its name.
				if (mZanList.size() >= 2) {
					msg = mZanList.get(mZanList.size() - 1).getName() + ",";
					msg += mZanList.get(mZanList.size() - 2).getName();
				} else if (mZanList.size() == 1) {
					msg = mZanList.get(0).getName();
				}else{
					msg = "";
				}
				if(msg.equals("")){
					holder.rl_zan.setVisibility(View.GONE);
				}else{
					holder.zan_tv_one.setText(msg.toString());
				}
				// ZANNUMB must be a decimal integer string, or parseInt throws; e.g. "5" shows the
				// "等5人" line, and 2 or fewer hides it.
				if (Integer.parseInt(mTD.getZANNUMB()) > 2) {
					holder.zan_tv_two.setVisibility(View.VISIBLE);
					holder.zan_tv_two.setText("等" + mTD.getZANNUMB()
							+ "人觉得很赞");
				} else if (Integer.parseInt(mTD.getZANNUMB()) <= 2) {
					holder.zan_tv_two.setVisibility(View.GONE);
				} else {
					holder.zan_num.setText(" ");
					holder.rl_zan.setVisibility(View.GONE);
				}
			}
		} else {
			holder.zan_num.setText(" ");
			holder.rl_zan.setVisibility(View.GONE);
		}
		if (commList != null && commList.size() > 0) {
			// The comment count is the list size, shown as "99+" above 99, e.g. 120 comments shows
			// "99+" while the list header still reads "评论120人".
			int number = commList.size();
			//评论
			holder.reply_num.setText(number + "");
			if(number>99){
				holder.reply_num.setText("99+");
			}
			//动态2点赞评论
			if(!"0".equals(flag)){
				holder.ll_reply.setVisibility(View.VISIBLE);
				holder.reply_num_list.setText("评论" + number + "人");
				// A new ReplyAdapter is built on every render around the TD's live comment list.
				ReplyAdapter adapter = new ReplyAdapter(mContext, commList);
				holder.replyList.setAdapter(adapter);
			}
		} else {
			holder.reply_num.setText(" ");
			holder.ll_reply.setVisibility(View.GONE);
		}
		// "0" keeps only the counter bar, "1" hides the counter bar and keeps the lists, and any
		// other value shows both.
		if ("0".equals(flag)) {
			holder.rl_zan.setVisibility(View.GONE);
			holder.ll_reply.setVisibility(View.GONE);
		} else if ("1".equals(flag)) {
			holder.dzp.setVisibility(View.GONE);
		}
		
		
		// Listeners are set again on every render so they capture the current position and holder.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ConfirmDialog(mContext)
				.setTitle("提示")
				.setContent("是否确定删除此信息？")
				.setConfirm_cancel("取消")
				.setConfirm_ok("确定")
				.setCancelables(false)
				.setCancelListener(null)
				.setOkListener(
						new ConfirmDialog.ConfirmOkListener() {
							@Override
							public void onConfirmOkClick() {
								DeleteDtTrendsData(mTD.getDTID(),
										mTD.getTYPE(),
										mTD.getTARGETID());
							}
						}).show();
			}
		});
		
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建底部的view悬浮框
				if(!"1".equals(flag)){
					SharePreferenceUtil sp = new SharePreferenceUtil(mContext,
							"UserLoginCon");
					// Stored head values "1" to "4" mean the default avatar and become ""; an
					// empty head value leaves commImageUrl as it was, null at first.
					String headurl = sp.getHeadurl(sp.getId());
					if (!"".equals(headurl)) {
						if (!"1".equals(headurl) && !"2".equals(headurl)
								&& !"3".equals(headurl) && !"4".equals(headurl)) {
							commImageUrl = headurl;
						} else {
							commImageUrl = "";//使用默认头像
						}
					}
					commDtId = mTD.getDTID();//替换为动态id
					// createView must run before face_layout and reviewDialog are touched, because
					// it creates them on the first call; later calls reuse the same dialog.
					createView(commDtId);
					// The emoji panel is hidden on every open so the dialog starts in text-input
					// mode.
					face_layout.setVisibility(View.GONE);
					reviewDialog.show();
				}
			}
		});
		
		holder.ZanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.zanImgView.setId(100+position);
				String ZanDtId = mTD.getDTID();
				String zanNum = mTD.getISFAVOR();
				if(zanNum.equals("0")){
					zanFlag = "1";
				}else{
					zanFlag = "0";
				}
				// A tap while a request for this DTID is still in flight is ignored.
				if (!isZan.containsKey(ZanDtId)) {
					GetZanTrendsData(ZanDtId, zanFlag, mUserId,"0");
				} else if (!isZan.get(ZanDtId)) {
					GetZanTrendsData(ZanDtId, zanFlag, mUserId,"0");
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the views looked up once when the row is inflated, so later renders skip findViewById.
	 */
	class ViewHoler {
		/**Layout**/
		RelativeLayout deleteLayout,ZanLayout,replyLayout,dzp, rl_zan;
		LinearLayout ll_reply;
		/**ImageView**/
		ImageView zanImgView;
		/**TextView**/
		TextView zan_num, reply_num, reply_num_list, zan_tv_one,
		zan_tv_two;
		/**list**/
		SureListView replyList;
	}
	
	/**
	 * 评论适配器
	 * 
	 */
	public class ReplyAdapter extends BaseAdapter {
		private Context context;
		private List<COMLS> list;

		public ReplyAdapter(Context c, List<COMLS> list) {
			context = c;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.reply_row, null);
				holder.head = (RoundedImageView) convertView
						.findViewById(R.id.reply_row_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.reply_row_nick);
				holder.content = (TextView) convertView
						.findViewById(R.id.reply_row_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.reply_row_date);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// The avatar is loaded only for a non-empty COMHD; otherwise the image view is left as
			// it is.
			if (list.get(position).getCOMHD() != null
					&& !"".equals(list.get(position).getCOMHD())) {
				loader.DisplayImage(list.get(position).getCOMHD(), null,
						holder.head);
			}
			holder.name.setText(list.get(position).getCOMMNM());
			// The comment text becomes a spannable through ExpressionUtil, so emoji codes in it
			// show as images.
			holder.content.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,
					list.get(position).getCOMMCNT()));
			holder.time.setText(list.get(position).getCOMTIME());
			return convertView;
		}

		class viewHolder {
			RoundedImageView head;
			TextView name;
			TextView content;
			TextView time;
		}
	}
	
	/**
	 *点赞功能
	 * 
	 *            动态ID
	 */
	private void GetZanTrendsData(final String tdId, final String opttype,
			String uId,String mType) {
		// Callers pass "0" as the last argument; onStart sends code 0 and a failure sends code 2,
		// and the handler takes no action for either.
		GetSendTrendsDataRequestParam param = new GetSendTrendsDataRequestParam(
				tdId,opttype ,uId,mType);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				isZan.put(tdId, true);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(ResponseBean bean) {
				// An empty errorMsg means success; returnMsg is shared with the comment and delete
				// callbacks, and handler code 3 shows it.
				returnMsg = bean.errorMsg;
				// The in-flight mark is cleared before the result is checked, so even a failed
				// request allows another tap.
				isZan.put(tdId, false);
				ZanDtId = "";
				zanType = "";
				zanCount = "";
				if (returnMsg.equals("")) {// 点赞成功
					// 解析数据
					String str = bean.json;
					String zanNumber;
					try {
						JSONObject jsonObject = new JSONObject(str);
						zanNumber = jsonObject.getString("ZANNUMB");
						ZanDtId = tdId;
						zanType = opttype;
						zanCount = zanNumber;
						isZanData(ZanDtId,zanType,zanCount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {//失败
					handler.sendEmptyMessage(2);
				}
			}

		};
		
		mHttpFactory.getTrendsDataHelper().asyncGetZanTrendsData(
				mHttpFactory.getPool(), param, listener, 0);
	}
	
	/**
	 * 更新本地点赞数据
	 * 
	 * @param dtId
	 * @param opttype
	 * @param zanContent
	 */
	private void isZanData(String dtId, String opttype,String zanContent) {
		// Applies a praise result to the shared TD when its DTID matches, then sends code 1 in
		// every case so a refresh is broadcast.
		String mZanType = opttype;
		String mZanUserId = StaticData.getInstance().getUserID();
		String mZanUserName = StaticData.getInstance().getUserName();
		TD mTd = mTD;
		if (mTd.getDTID().equals(dtId)) {
			// getTd is replaced at once by mTD itself, so every change below lands on the
			// adapter's TD and not on a copy.
			TD getTd = new TD();
			getTd = mTd;
			getTd.setISFAVOR(mZanType);
			List<ZANLS> getZanList = new ArrayList<ZANLS>();
			// For "1", the current user is added at the end of the list, so the next render shows
			// them first in the name line.
			if ("1".equals(mZanType)) {
				getZanList = getTd.getZANLS();
				ZANLS mZan = new ZANLS();
				mZan.setUserId(mZanUserId);
				mZan.setName(mZanUserName);
				getZanList.add(mZan);
			} else {
				// For a cancel, entries are matched by display name, not by user id.
				for (int j = 0; j < getTd.getZANLS().size(); j++) {
					String getZanName = getTd.getZANLS().get(j).getName();
					if (mZanUserName.equals(getZanName)) {
						getTd.getZANLS().remove(j);
					}
				}
			}
			// The count the server returned overwrites ZANNUMB, whatever the list now holds.
			getTd.setZANNUMB(zanContent);
		}
		handler.sendEmptyMessage(1);
	}
	
	private void createView(final String dtID) {
		// Built only once, and mContext must be an Activity because of the cast.
		if (reviewDialog == null) {
			reviewDialog = new ReviewDialog((Activity) mContext,R.style.reviewdialog,R.layout.popupwindow);
			final Button comm_button = (Button) reviewDialog.getCtrl(R.id.btn_send);//发送
			final Button btn_face = (Button) reviewDialog.getCtrl(R.id.comm_sendface);
			editText = (EditText) reviewDialog.getCtrl(R.id.comm_sendmsg);// 评论信息
			editText.addTextChangedListener(textWatcherbm);
			face_layout = (LinearLayout) reviewDialog.findViewById(R.id.face_layout);
			mFaceViewPager = (ViewPager) reviewDialog.findViewById(R.id.face_pager);
			mFaceIndicator = (CirclePageIndicator) reviewDialog.findViewById(R.id.face_indicator);
			initFacePage();
			// 发送信息
			comm_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String commConent = editText.getText().toString();
					// Empty or whitespace-only text is refused with a toast and no request.
					if (commConent == null || commConent.equals("") || Utils.isWhiteSpace(commConent)) {
						Toast.makeText(mContext, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
						return;
					} 
					String uId = mUserId;
					GetSendTrendsData(dtID, commConent, uId);
				}
			});
			// 表情事件
			btn_face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 显示和隐藏键盘
					if (isKeybordShow) {
						hideKeybord();
						btn_face.setBackgroundResource(R.drawable.conversation_keyboard);
						face_layout.setVisibility(View.VISIBLE);
					} else {
						btn_face.setBackgroundResource(R.drawable.conversation_face);
						face_layout.setVisibility(View.GONE);
						showKeybord();
					}
				}
			});
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the text field while the emoji panel is open closes the panel and
					// marks the keyboard as shown.
					if (!isKeybordShow) {
						btn_face.setBackgroundResource(R.drawable.conversation_face);
						face_layout.setVisibility(View.GONE);
						isKeybordShow = true;
					}
				}
			});
		}
	}

	/**
	 * 表情
	 */
	private void initFacePage() {
		List<View> mFaceList = new ArrayList<View>();
		// Builds two emoji pages; the page index goes to FaceAdapter and later to
		// FaceUtil.inputFace.
		for (int i = 0; i < 2; i++) {
			mFaceList.add(loadFaceGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(mFaceList);
		mFaceViewPager.setAdapter(adapter);
		// Reopens on the last page viewed, which the listener below keeps in mCurrentPage.
		mFaceViewPager.setCurrentItem(mCurrentPage);
		mFaceIndicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceIndicator.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	/**
	 * 加载grid
	 * @param current
	 * @return
	 */
	private GridView loadFaceGridView(int current){
		// A final copy of the page index for the listener; a tapped cell inserts the face for that
		// page and cell into editText.
		final int mCurrent = current;
		GridView mFaceGridView = new GridView(mContext);
		// Seven faces per grid row.
		mFaceGridView.setNumColumns(7);
		mFaceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置选中状态为透明色
		mFaceGridView.setBackgroundColor(Color.TRANSPARENT);
		mFaceGridView.setCacheColorHint(Color.TRANSPARENT);
		mFaceGridView.setHorizontalSpacing(1);
		mFaceGridView.setVerticalSpacing(1);
		mFaceGridView.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
		mFaceGridView.setGravity(Gravity.CENTER);
		mFaceGridView.setAdapter(new FaceAdapter(mContext, current));
		mFaceGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parentView, View convertView,
					int position, long id) {
				FaceUtil.inputFace(mCurrent, position, editText);
			}
		});
		return mFaceGridView;
	}
	/**
	 * The emoji page last selected; initFacePage reads it and the page listener updates it.
	 */
	private int mCurrentPage = 0;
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
			// A trimmed length of 120 or more shows a warning and moves the cursor to the end; the
			// text itself is not shortened here.
			if (getContent.length() >= 120) {
				Toast.makeText(mContext, "最大长度为120个字符", Toast.LENGTH_LONG)
						.show();
				editText.setSelection(editText.getText().length());
			}
		}
	};

	/**
	 * Request callbacks send codes here instead of touching views, and the handler runs on the
	 * looper of the thread that built the adapter. 1 broadcasts a refresh, 3 toasts returnMsg, 4
	 * closes the comment dialog and refreshes, 5 broadcasts "delete" with the DTID, and 0 and 2 do
	 * nothing.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 改变数据
				// 执行广播事件
				((Activity) mContext).sendBroadcast(new Intent("refresh_zan_reply_num"));
				break;
			case 2:// 参数错误
				break;
			case 3:
				Toast.makeText(mContext, "" + returnMsg,
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				// The refresh broadcast below comes after the dialog closes and the text clears.
				hideKeybord();
				// 发送完成以后关闭按钮
				if (reviewDialog != null) {
					reviewDialog.dismiss();
					// The comment callback copies the text into the new COMLS before it sends code
					// 4, so clearing the field here does not lose it.
					editText.setText("");
				}
				// 执行广播事件
				((Activity) mContext).sendBroadcast(new Intent(
						"refresh_zan_reply_num"));
				break;
			case 5:
				((Activity) mContext).sendBroadcast(new Intent("delete").putExtra("dtid", mTD.getDTID()));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 隐藏软键盘
	 */
	private void hideKeybord(){
		// editText's window token is used, so this needs createView to have run first.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
		isKeybordShow = false;
	}

	/**
	 * 显示软键盘
	 */
	private void showKeybord(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard even when the field is not focused.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		isKeybordShow = true;
	}
	
	/**
	 * 发送评论
	 * 
	 *            动态ID
	 */
	private void GetSendTrendsData(final String tdId, String content, String uId) {
		// Success needs an empty errorMsg and a non-empty COMMID in the JSON; a blank COMMID sends
		// code 2, and a JSON error is only printed.
		GetSendTrendsDataRequestParam param = new GetSendTrendsDataRequestParam(
				tdId, content, uId);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(ResponseBean bean) {
				returnMsg = bean.errorMsg;
				if (returnMsg.equals("")) {// 发送评论成功
					// 解析数据
					String str = bean.json;
					String resultCommId;
					try {
						JSONObject jsonObject = new JSONObject(str);
						resultCommId = jsonObject.getString("COMMID");
						if (resultCommId == null || resultCommId.equals("")) {
							handler.sendEmptyMessage(2);
						} else {
							TD dt = mTD;
							if (dt.getDTID().equals(tdId)) {
								List<COMLS> cList = dt.getCOMLS();
								COMLS comls = new COMLS();
								// The local entry's COMMID is filled with the current user's id;
								// the returned COMMID is only checked for emptiness.
								comls.setCOMMID(mUserId);
								comls.setCOMMNM(StaticData.getInstance().getUserName());
								comls.setCOMHD(commImageUrl);
								comls.setCOMMCNT(editText.getText().toString());
								Date date = new Date();
								// The local time string uses the pattern yyyy-MM-dd HH:mm:ss.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								comls.setCOMTIME(sdf.format(date));
								cList.add(comls);
								dt.setCOMLS(cList);
							}
							// Code 4 is sent even when the DTID does not match, so the dialog
							// still closes.
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// 发送失败
					handler.sendEmptyMessage(3);
				}
			}

		};
		mHttpFactory.getTrendsDataHelper().asyncGetSendTrendsData(
				mHttpFactory.getPool(), param, listener, 0);
	}
	
	/**
	 * 删除自己的动态
	 */
	private void DeleteDtTrendsData(String dtid,String type,String targetid) {
		
		// onStart takes no action here, so no code is sent before the request.
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(ResponseBean bean) {
				returnMsg = bean.errorMsg;
				if (returnMsg.equals("")) {
					try {
						// 解析数据
						String str = bean.json;
						JSONObject jsonObject = new JSONObject(str);
						String status = jsonObject.getString("STATUS");
						// Only STATUS "0" counts as success and sends code 5; any other status
						// sets "删除失败！" and shows it through code 3.
						if("0".equals(status)){
							handler.sendEmptyMessage(5);
						}else{
							returnMsg = "删除失败！";
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						returnMsg = "数据异常！";
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		};
		mHttpFactory.getTrendsDataHelper().asyncDeteleDTDataRequestParam(
				mHttpFactory.getPool(), dtid ,type,targetid, listener);
	}

	
	/**
	 * Defaults to "-1", which shows both sections; setFlag does not redraw the row, so it takes
	 * effect on the next getView.
	 */
	private String flag = "-1";
	public void setFlag(String flag){
		this.flag = flag;
	}
	
}
