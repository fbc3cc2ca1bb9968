/*
 * Shows the replies under one answer to a question as an expandable list, and lets the user post a
 * new comment or a reply to an existing one. onCreate reads the answer object from the launching
 * intent, and initView builds a header naming the users who adopted the answer before initListView
 * attaches QuesComReplyDetailExListAdapter to that object's RS list. createView builds a
 * ReviewDialog with a text box and a two-page emoji picker; its send button calls
 * GetSendQuesComReplyData. A successful send inserts the new RS or CRS into the same list the
 * adapter reads, and the handler then refreshes and re-expands the list. On return or back, the
 * possibly grown RS list is handed back to the caller as the activity result.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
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
import com.bratanor.widget.ReviewDialog;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.CRS;
import com.bratanor.xml.bean.DS;
import com.bratanor.xml.bean.FUS;
import com.bratanor.xml.bean.RS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  问答模块--评论列表以及评论详情
 *
 */
public class QuesComReplyDetailActivity extends BaseActivity implements OnClickListener{
	private Button btn_return;
	private ExpandableListView comm_reply_lview;
	private QuesComReplyDetailExListAdapter adapter;
	/**
	 * Adopting users from ds; replaced in initView by ds.getFUS(), which may be null.
	 */
	private List<FUS> fusList;
	private String quesId;

	private boolean isKeybordShow = true;	// 键盘是否显示
	private LinearLayout face_layout;   //表情布局
	private EditText editText;    //发表评论内容
	/**
	 * Answer detail from the "ds" intent extra; its RS list is the adapter's data, is mutated in
	 * place by successful sends, and is returned to the caller as "rslist".
	 */
	public DS ds = null;
	private ProgressBar pb;
	private Context mContext;
	private ImageLoader headimageLoaderd;
	private String commConent;
	/**
	 * Current user's avatar URL, copied onto locally built RS/CRS entries; stays null if the
	 * stored URL is empty.
	 */
	private String userHDUrl;
	/**
	 * Error text from the last send; an empty string means success.
	 */
	private String returnMsg;
	private HttpFactory mHttpFactory;
	private ReviewDialog reviewDialog = null;
	/**
	 * Name of the comment author being replied to, used for the dialog hint and as the new CRS's
	 * TUNAME.
	 */
	private String mRepName;
	private CirclePageIndicator mFaceIndicator;
	private ViewPager mFaceViewPager;
	private List<String> mFaceMapKeys;
	/**
	 * Emoji page shown last, restored when the picker is rebuilt.
	 */
	private int mCurrentPage =0;
	/**
	 * Parent and target reply ids for the next send; both empty means a top-level comment,
	 * otherwise a reply. They stay set after a row click, so later sends keep targeting that
	 * comment.
	 */
	private String mPRId ="";
	private String mTRId ="";
	private View commQuesHeaderView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ques_comm_reply);
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;
        // Without an answer object nothing but the return button is wired, and the list, dialog
        // and image loader are never created.
        quesId =this.getIntent().getStringExtra("QID");
        ds = (DS)this.getIntent().getSerializableExtra("ds");
		if(ds==null){
			btn_return = (Button) findViewById(R.id.comm_btn_return);
			btn_return.setOnClickListener(this);
		}else{
			this.fusList = new ArrayList<FUS>();
			// mContext must be set before initView, because createView casts it to Activity to
			// build the dialog.
			mContext =QuesComReplyDetailActivity.this;		
		
			headimageLoaderd = new ImageLoader(mContext, 6);
			pb = (ProgressBar) findViewById(R.id.comm_pgbar);
			pb.setVisibility(View.GONE);
			SharePreferenceUtil sh=new SharePreferenceUtil(QuesComReplyDetailActivity.this,"UserLoginCon");
			String url = sh.getHeadurl(sh.getId());
			// The values "1" to "4" are not used as a URL and give an empty userHDUrl; an empty
			// stored value leaves it null.
			if(!"".equals(url)){
				if(!"1".equals(url) && !"2".equals(url) && !"3".equals(url)&& !"4".equals(url)){
					userHDUrl =url;
				}else{
					userHDUrl ="";
				}
			}

			// Emoji keys are copied into a list so they have a fixed order.
			Set<String> keySet =EduSunApp.getInstance().getFaceMap().keySet(); 
			mFaceMapKeys = new ArrayList<String>();
			mFaceMapKeys.addAll(keySet);
			initView();
		}	
    }
	
	
	public void initView(){
		btn_return = (Button) findViewById(R.id.comm_btn_return);
		btn_return.setOnClickListener(this);
		commQuesHeaderView = LayoutInflater
				.from(this).inflate(
						R.layout.ques_comm_reply_header_info, null);
		TextView headTextView = (TextView) commQuesHeaderView.findViewById(R.id.header_tv);
		String getFUSNames = "";
		// The header names are read from the end of the list backwards: 12 users A..L give
		// "L,K,...,C" (ten names), while 3 users A,B,C give "C,B,A".
		this.fusList = ds.getFUS();
		if(this.fusList!=null && this.fusList.size()>0){
			if(fusList.size()==1){
				
				getFUSNames += fusList.get(0).getUNAME();
			}else if(fusList.size()>=10){
				for(int i = fusList.size()-1,j=0;i>=0 && j<10;i--,j++){
					if(i ==fusList.size()-1){
						getFUSNames =fusList.get(i).getUNAME();
					}else{
						getFUSNames +=","+fusList.get(i).getUNAME();
					}
				}
			}else{
				// Between two and nine users, so i reaches 0 before j can stop it and every name
				// is included.
				for(int i = fusList.size()-1,j=0;i>=0 && j<11;i--,j++){
					if(i ==fusList.size()-1){
						getFUSNames =fusList.get(i).getUNAME();
					}else{
						getFUSNames +=","+fusList.get(i).getUNAME();
					}
				}
			}
		}
		// The text puts the joined names before ds.getFCOUNT(), so the count can exceed the number
		// of names shown.
		if(ds.getFUS()!=null&&ds.getFUS().size()>0){
			headTextView.setText("      "+getFUSNames+"等"+ds.getFCOUNT()+"人"+"已采用答案");
		}else{
			headTextView.setText("      "+"还没有人采用该答案");
		}
		// Must run last, since initListView adds the header built above.
		initListView();	
	}
	
	private void initFacePage(){
		List<View> mFaceList = new ArrayList<View>(); 
		// Builds exactly two emoji grids, pages 0 and 1, each backed by FaceAdapter for that page
		// index.
		for (int i = 0; i < 2; i++) {
			mFaceList.add(loadFaceGridView(i));
		}
		FacePageAdeapter mAdapter = new FacePageAdeapter(mFaceList);
		mFaceViewPager.setAdapter(mAdapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		mFaceIndicator.setViewPager(mFaceViewPager);
		mAdapter.notifyDataSetChanged();
		// The listener goes on the indicator, which drives the pager; it only records the selected
		// page in mCurrentPage.
		mFaceIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int current) {
				mCurrentPage = current;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	// 生成一页表情
		private GridView loadFaceGridView(final int current){

			// Builds one page as a seven-column grid with transparent selector and background so
			// the panel's own background shows through.
			GridView mFaceGridView = new GridView(this); 
			mFaceGridView.setNumColumns(7);
			mFaceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mFaceGridView.setBackgroundColor(Color.TRANSPARENT);
			mFaceGridView.setCacheColorHint(Color.TRANSPARENT);
			mFaceGridView.setHorizontalSpacing(1);
			mFaceGridView.setVerticalSpacing(1);
			mFaceGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mFaceGridView.setGravity(Gravity.CENTER);
			mFaceGridView.setAdapter(new FaceAdapter(this, current));
			mFaceGridView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
					// Inserts the tapped emoji into editText, so createView must assign editText
					// before initFacePage builds these grids.
					FaceUtil.inputFace(current, positon, editText);
				}	
			});
			return mFaceGridView; 
		}
	
	
	//ListView展开
    public void initListView(){
    	// Type "0" builds the dialog without a reply hint, and it is shown at once so the user can
    	// comment on the answer right away.
    	createView("0");
		face_layout.setVisibility(View.GONE);
		reviewDialog.show();
    	comm_reply_lview = (ExpandableListView) findViewById(R.id.ques_comm_reply_list);  
    	comm_reply_lview.setGroupIndicator(null);  
    	// The header is added before setAdapter, which older Android list views require.
    	comm_reply_lview.addHeaderView(commQuesHeaderView);
    	adapter=this.new QuesComReplyDetailExListAdapter(this,ds.getRS(),headimageLoaderd);
    	comm_reply_lview.setAdapter(adapter);  
    	// Groups start collapsed, so each is expanded to show all replies at once; the handler
    	// repeats this after every refresh.
    	for(int i=0;i<ds.getRS().size();i++){
    		comm_reply_lview.expandGroup(i);  
    	}  
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.comm_btn_return: 
			Intent mIntent = new Intent();			   
			if(ds!=null){
				// The RS list is passed back so the caller sees the comments added here; with no
				// answer object the intent carries no extra.
				mIntent.putExtra("rslist", (Serializable)ds.getRS());
			}
			setResult(RESULT_OK, mIntent);	
			this.finish();
			break;
		default:
			break;
		}
	}
    
	@Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  // Back is handled like the return button, and only for the first key event, not
	  // auto-repeats.
	  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
		  Intent mIntent = new Intent();			   
		  if(ds!=null){
			  mIntent.putExtra("rslist", (Serializable)ds.getRS());
		  }
		  setResult(RESULT_OK, mIntent);	
	   finish();  
	  }  
	  // super still runs, which for back also finishes the activity.
	  return super.onKeyDown(keyCode, event);  
	 }   
    
	
	private void createView(String type) {
		// A dialog is built only when none exists; the row click handlers null the field first so
		// that a new dialog gets the reply hint.
		if (reviewDialog==null){
		 
			reviewDialog = new ReviewDialog((Activity)mContext, R.style.reviewdialog,
					R.layout.popupwindow);
			Button comm_button = (Button)reviewDialog.getCtrl(R.id.btn_send);
			Button btn_face =(Button)reviewDialog.getCtrl(R.id.comm_sendface);
			editText = (EditText) reviewDialog.getCtrl(R.id.comm_sendmsg);
			editText.addTextChangedListener(textWatcherbm);
			// Type "1" marks a reply and shows the target author's name as the hint.
			if("1".equals(type)){
				editText.setHint("回复 "+mRepName+":");
			}
		    face_layout = (LinearLayout)reviewDialog.findViewById(R.id.face_layout);
		    mFaceViewPager = (ViewPager)reviewDialog.findViewById(R.id.face_pager);
		    mFaceIndicator = (CirclePageIndicator)reviewDialog.findViewById(R.id.face_indicator);
		    // Runs after editText is assigned, since the emoji grids write into it.
		    initFacePage();
			comm_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commConent =editText.getText().toString();
					// Empty or whitespace-only text is refused with a toast; otherwise the send
					// uses the current mPRId/mTRId to choose comment or reply.
					if(!(commConent!=null)||commConent.equals("")||Utils.isWhiteSpace(commConent)){
						Toast.makeText(mContext, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
					}else{
						GetSendQuesComReplyData(quesId,ds.getDID(),mPRId,mTRId,commConent); 
					}																	
				}
			});
			
			btn_face.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The face button swaps the soft keyboard and the emoji panel, using
					// isKeybordShow to tell which one is showing.
					if(isKeybordShow){
						hideKeybord();
						face_layout.setVisibility(View.VISIBLE);
					}
					else{
						face_layout.setVisibility(View.GONE);
						showKeybord();
					}
					
				}
			});
			
			editText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the text box while the emoji panel is up hides the panel; the system
					// brings the keyboard back, so only the flag is reset.
					if(!isKeybordShow){
						face_layout.setVisibility(View.GONE);
						isKeybordShow = true;
					}				
				}
			});
		}
	}
	
	

	
	/**
	 * Both helpers use editText's window and update isKeybordShow to match.
	 */
	private void hideKeybord(){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		isKeybordShow = false;
	}
	
	private void showKeybord(){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		isKeybordShow = true;
	}

	@Override
	protected void onDestroy() {
		// The image loader's cache is cleared and both references are dropped so they are not kept
		// past the activity.
		if(headimageLoaderd!=null){
			headimageLoaderd.clearCache();
			headimageLoaderd = null;
		}
		if(reviewDialog!=null){
			reviewDialog =null;
		}
		super.onDestroy();
	}
	
	// 发表评论或回复
	private void GetSendQuesComReplyData(String qId,String dId,String pRId,String tRId,String content) {

		// Sends the question id, answer id, parent and target reply ids and the text in one
		// request through the shared pool.
		GetQuestionDataRequestParam get_ques_ComReply_request_param = new GetQuestionDataRequestParam(
				qId,dId,pRId,tRId, content);
		RequestListener<ResponseBean> mIRequestListener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(final ResponseBean result) {
				// The list is shared with the adapter, so the reply is handled on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						onResult(result);
					}
				});
			}

			// Runs on the main thread, so ds's lists are changed on the same thread the adapter
			// reads them from.
			private void onResult(ResponseBean result) {
					returnMsg = result.errorMsg;
					// The server returns the new RID, and for top-level comments CDATE; a missing
					// key throws JSONException, which is printed, and no message is sent.
					if(returnMsg.equals("")){
						String str =result.json;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(str);
							// Both ids empty: a new top-level RS with an empty reply list is built
							// and put first, so the newest comment shows at the top.
							if("".equals(pRId)&&"".equals(tRId)){
								String rid= jsonObject.getString("RID");
								RS rs = new RS();
								rs.setRID(rid);
								rs.setCNAME(StaticData.getInstance().getUserName());
								rs.setCONTENT(commConent);
								String cdate = jsonObject.getString("CDATE");
								rs.setCDATE(cdate);
								rs.setHURL(userHDUrl);
								List<CRS> crsList =new ArrayList<CRS>();
								rs.setCRS(crsList);
								rs.setCUID("");
								ds.getRS().add(0, rs);
								 
							}else{
								// Reply: a CRS is added at the front of the RS whose RID equals
								// pRId; if none matches, the reply is not added locally.
								String rid= jsonObject.getString("RID");
								CRS crs = new CRS();
								crs.setRID(rid);
								crs.setCUID(StaticData.getInstance().getUserID());
								crs.setCNAME(StaticData.getInstance().getUserName());
								crs.setCONTENT(commConent);
								crs.setHURL(userHDUrl);
								crs.setPRID(pRId);
								crs.setTHURL("");
								crs.setTUID("");
								crs.setTUNAME(mRepName);
								for(int i=0;i<ds.getRS().size();i++){
									if(ds.getRS().get(i).getRID().equals(pRId)){
										ds.getRS().get(i).getCRS().add(0, crs);
										break;
									}
								}
							}
							// Message 1 closes the dialog and redraws the list; the server error
							// path sends 3 instead.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}else{
						handler.sendEmptyMessage(3);
					}
			}
		};
		mHttpFactory.getmGetQuestionDataHelper().QuestionComReplyPublishRequestParam(
				mHttpFactory.getPool(), get_ques_ComReply_request_param,
				mIRequestListener);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pb.setVisibility(View.VISIBLE);
				break;
			// Clears the text before dismissing so a reused dialog opens empty, then refreshes and
			// re-expands every group, including any newly added one.
			case 1:
				if(reviewDialog!=null){
					editText.setText("");
					reviewDialog.dismiss();
				}
				hideKeybord();
				adapter.notifyDataSetChanged();	
				for(int i=0;i<ds.getRS().size();i++){
					comm_reply_lview.expandGroup(i);  
				}  
				break;
			// Shows the server's error message, if any, and hides the progress bar.
			case 3:
				pb.setVisibility(View.GONE);
				if(!"".equals(returnMsg)){
					Toast.makeText(QuesComReplyDetailActivity.this, ""+returnMsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Hides the progress bar and refreshes the list as in case 1, but leaves the dialog
			// and keyboard as they are.
			case 4:
				pb.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();	
				for(int i=0;i<ds.getRS().size();i++){
					comm_reply_lview.expandGroup(i);  
				}  
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher textWatcherbm = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			String getContent = editText.getText().toString().trim(); 
			// The warning fires only when the trimmed text is exactly 120 characters long, and the
			// cursor is moved to the end.
			if(getContent.length()==120){
				Toast.makeText(QuesComReplyDetailActivity.this, "最大长度为120个字符", Toast.LENGTH_LONG).show();
				editText.setSelection(editText.getText().length());
			}
		}
	};
	
	/**
	 * Groups are RS comments and children are each RS's CRS replies, read straight from the list
	 * passed in, which is ds's RS list, so changes there show after notifyDataSetChanged.
	 */
	public class QuesComReplyDetailExListAdapter extends BaseExpandableListAdapter{
		private LayoutInflater groupinflater;
		private LayoutInflater childinflater;
		private Context mContext;
		private List<RS> rsList;
		private ImageLoader imageLoader;

		public QuesComReplyDetailExListAdapter(Context context,List<RS> rsList,ImageLoader imageload) {
			mContext = context;
			this.rsList = rsList;
			imageLoader =imageload;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Positions index the live list; a null CRS list for a group would throw here and in
			// getChildrenCount.
			return rsList.get(groupPosition).getCRS().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are the positions themselves, even though hasStableIds reports true.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
			// inflated and tagged.
			ChildViewHolder cvh = new ChildViewHolder();
			if (convertView == null) {
				childinflater = LayoutInflater.from(mContext);
				convertView = childinflater.inflate(
						R.layout.ques_comm_reply_info_crs, null);
				cvh.iv = (RoundedImageView) convertView
						.findViewById(R.id.comImageViewUserIcon);
				cvh.tv1 = (TextView) convertView.findViewById(R.id.comTextViewUserName);
				cvh.tv2 = (TextView) convertView.findViewById(R.id.comTextViewbereply);
				cvh.tv3 = (TextView) convertView.findViewById(R.id.comTextViewContnet);
				convertView.setTag(cvh);
			} else {
				if(convertView.getTag()==null){
					childinflater = LayoutInflater.from(mContext);
					convertView = childinflater.inflate(
							R.layout.ques_comm_reply_info_crs, null);
					cvh.iv = (RoundedImageView) convertView
							.findViewById(R.id.comImageViewUserIcon);
					cvh.tv1 = (TextView) convertView.findViewById(R.id.comTextViewUserName);
					cvh.tv2 = (TextView) convertView.findViewById(R.id.comTextViewbereply);
					cvh.tv3 = (TextView) convertView.findViewById(R.id.comTextViewContnet);
					convertView.setTag(cvh);
				}else{
					cvh = (ChildViewHolder) convertView.getTag();
				}

			}
			// A null or empty avatar URL gets the loader's default image rather than a network
			// load.
			if(rsList.get(groupPosition).getCRS().get(childPosition).getHURL()!=null&&!"".equals(rsList.get(groupPosition).getCRS().get(childPosition).getHURL())){
				imageLoader.DisplayImage(rsList.get(groupPosition).getCRS().get(childPosition).getHURL(), cvh.iv);
			}else{
				imageLoader.setDefaultImage(cvh.iv, 0);
			}
			cvh.tv1.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,rsList.get(groupPosition).getCRS().get(childPosition).getCNAME()));
			cvh.tv2.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,rsList.get(groupPosition).getCRS().get(childPosition).getTUNAME()));
			cvh.tv3.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,rsList.get(groupPosition).getCRS().get(childPosition).getCONTENT()));
			
			// Tapping a reply aims the next send at it: parent is the group's RID and target is
			// this reply's RID.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mRepName = rsList.get(groupPosition).getCRS().get(childPosition).getCNAME();
					mPRId = rsList.get(groupPosition).getRID();
					mTRId = rsList.get(groupPosition).getCRS().get(childPosition).getRID();
					// Dropping the old dialog forces createView to build a new one with the "Reply
					// <name>:" hint.
					reviewDialog=null;
					createView("1");
					face_layout.setVisibility(View.GONE);
					reviewDialog.show();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group's child count is the size of its CRS list, so an insert there shows one
			// more row after the next refresh.
			return rsList.get(groupPosition).getCRS().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return rsList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return rsList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The group row uses a different layout from the child row, and has no field for the
			// name being replied to.
			GroupViewHolder gvh = new GroupViewHolder();
			if (convertView == null) {
				groupinflater = LayoutInflater.from(mContext);
				convertView = groupinflater.inflate(
						R.layout.ques_comm_reply_info, null);
				gvh.iv = (RoundedImageView) convertView
						.findViewById(R.id.comImageViewUserIcon);
				gvh.tv1 = (TextView) convertView.findViewById(R.id.comTextViewUserName);
				gvh.tv2 = (TextView) convertView.findViewById(R.id.comTextViewContnet);
				convertView.setTag(gvh);
			} else {
				if(convertView.getTag()==null){
					groupinflater = LayoutInflater.from(mContext);
					convertView = groupinflater.inflate(
							R.layout.ques_comm_reply_info, null);
					gvh.iv = (RoundedImageView) convertView
							.findViewById(R.id.comImageViewUserIcon);
					gvh.tv1 = (TextView) convertView.findViewById(R.id.comTextViewUserName);
					gvh.tv2 = (TextView) convertView.findViewById(R.id.comTextViewContnet);
					convertView.setTag(gvh);
				}else{
					gvh = (GroupViewHolder) convertView.getTag();
				}

			}
			if(rsList.get(groupPosition).getHURL()!=null&&!"".equals(rsList.get(groupPosition).getHURL())){
				imageLoader.DisplayImage(rsList.get(groupPosition).getHURL(), gvh.iv);
			}else{
				imageLoader.setDefaultImage(gvh.iv, 0);
			}
			gvh.tv1.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,rsList.get(groupPosition).getCNAME()));
			gvh.tv2.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,rsList.get(groupPosition).getCONTENT()));
			// Tapping a top-level comment sets both parent and target to its own RID.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mRepName = rsList.get(groupPosition).getCNAME();
					mPRId = rsList.get(groupPosition).getRID();
					mTRId = rsList.get(groupPosition).getRID();
					reviewDialog=null;
					createView("1");
					face_layout.setVisibility(View.GONE);
					reviewDialog.show();
				}
			});
			convertView.setClickable(true);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// True tells the list to keep state by these ids, which here are positions.
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		
		class GroupViewHolder{
			RoundedImageView iv;
			TextView tv1;
			TextView tv2;		
		}
		
		class ChildViewHolder{
			RoundedImageView iv;
			TextView tv1;
			TextView tv2;
			TextView tv3;
		}


	}
}
