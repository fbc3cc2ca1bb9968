/*
 * Shows one class trend post in detail, taken from the static dtItem that the caller sets before
 * starting the activity, with its author, text, pictures, like names and a pull-to-refresh list of
 * comments. onCreate fills the header from dtItem through initView and then asks the server for
 * the comment list, while liking and commenting go to the server through the HttpFactory trends
 * helper. Each request listener stores its result in fields and sends a numbered message to
 * handler, which does all view updates: 0 shows progress, 1 adds a sent comment, 2 applies a like
 * change, 3 reports an error and 4 shows loaded comments. After a successful comment or like,
 * mType becomes "1" and leaving returns RESULT_OK with mClassId.
 */
package com.bratanor.edusun.friendlist;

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
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.bratanor.widget.ReviewDialog;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.CHILD;
import com.bratanor.xml.bean.CREPLY;
import com.bratanor.xml.bean.IMLT;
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

public class CommTrendsInfoActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_return;
	private Context mContext;
	public int screenWidth = 0;
	public int screenHeight = 0;
	
	/**
	 * Post to show, read from this static field rather than from the intent; when it is null
	 * onCreate only wires the return button and nothing is loaded. Like changes made here are
	 * written back into this same object.
	 */
	public static TD dtItem = null;
	private List<IMLT> imgsList;
	private TrendMainGridViewAdapter mTgvAdapter;
	private List<CREPLY.Reply> mCreplyList;
	private View commTrendsView;
	private String mUserId;
	
	private EditText editText;
	private ReviewDialog reviewDialog = null;
	/**
	 * Becomes "1" after a successful comment or like request; the return button and back key then
	 * set RESULT_OK with mClassId instead of just finishing.
	 */
	private String mType = "0";
	private String mClassId;
	/**
	 * Post id the comment dialog sends to; set from dtItem each time the comment bar is tapped.
	 */
	private String commDtId = "-1";
	/**
	 * Like operation to request: "1" adds a like and "0" removes it, chosen from dtItem's ISFAVOR
	 * at tap time.
	 */
	private String zanFlag = "0";
	/**
	 * Error text of the latest response, shared by all three requests; an empty string means
	 * success, and handler case 3 shows it as a toast only when non-empty.
	 */
	private String returnMsg;
	private ImageLoader headimageLoaderd;
	private ImageLoader imageLoaderd;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private CommTrendsAdapter adapter;
	/**
	 * True while the soft keyboard is taken to be showing rather than the face panel; hideKeybord
	 * and showKeybord keep it in step.
	 */
	private boolean isKeybordShow = true;
	/**
	 * Set by pull-to-refresh so the next comment load clears the list before adding the new
	 * replies; handler cases 3 and 4 reset it.
	 */
	private boolean isRefresh = false;
	
	private HttpFactory mHttpFactory;
	/**
	 * Per post id, true while a like request is in flight, so taps on the like bar are ignored
	 * until that request completes.
	 */
	private Map<String,Boolean> isZan = new HashMap<String,Boolean>(); 
	private TextView textViewSummary;
	private String userHDUrl;
	private String content;
	private TextView reply_num,reply_num_list,zan_num,commzanimgview_tv_one,commzanimgview_tv_two;
	private LinearLayout reply_list_ll,face_layout;
	private ImageView imageZan;
	private RelativeLayout commzanimgview_ll;
	private String commConent;
	private ProgressBar pb;
	/**
	 * Read from the intent; "1" hides the like and comment bar, blocks the comment dialog and is
	 * passed on to the comment adapter.
	 */
	private String mFlag = "0";
	private List<String> mFaceMapKeys;
	private CirclePageIndicator mFaceIndicator;//小圆点
	private ViewPager mFaceViewPager;//表情滑动
	/**
	 * Face page last selected in the face pager, used as its starting page.
	 */
	private int mCurrentPage = 0;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_comm);
		
		mHttpFactory=EduSunApp.getInstance().mHttpFactory;
		mClassId = getIntent().getStringExtra("mClassId");
		mFlag = getIntent().getStringExtra("mFlag");
		mUserId = StaticData.getInstance().getUserID();
		if(dtItem==null){
			btn_return = (Button) findViewById(R.id.comm_btn_return);
			btn_return.setOnClickListener(this);
		}else{
			mCreplyList = new ArrayList<CREPLY.Reply>();
			imgsList = new ArrayList<IMLT>();
			mContext = this;
			// Separate loaders for avatars, which is also handed to the comment adapter, and for
			// post pictures.
			headimageLoaderd=new ImageLoader(mContext, 6);
			imageLoaderd=new ImageLoader(mContext, 2);
			pb=(ProgressBar) findViewById(R.id.comm_pgbar);
			pb.setVisibility(View.GONE);
			
			screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
			// Failures here are swallowed, so imgsList keeps the empty list created above if
			// getIMLT throws; zanCount starts as the post's ZANNUMB.
			try{
				imgsList = dtItem.getIMLT();
				zanCount = dtItem.getZANNUMB();
			}catch(Exception e){}

			SharePreferenceUtil util = new SharePreferenceUtil(this, "UserLoginCon");
			// The current user's stored head url becomes userHDUrl for locally built replies: "1"
			// to "4" give an empty url, any other non-empty value is used as is, and an empty
			// value leaves userHDUrl null.
			String url = util.getHeadurl(util.getId());
			if (!"".equals(url)) {
				if ("1".equals(url) || "2".equals(url) || "3".equals(url) || "4".equals(url)) {
					userHDUrl = "";
				}else{
					userHDUrl = url;
				}
			}
			//获取表情列表
			Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
			mFaceMapKeys = new ArrayList<String>();
			mFaceMapKeys.addAll(keySet);
			
			// initView must run before the request so the header views, adapter and pull view
			// exist when handler messages arrive.
			initView();
			
			GetReplyTrendsData(dtItem.getDTID());
		}
	}

	
	public void initView(){
		btn_return = (Button) findViewById(R.id.comm_btn_return);
		btn_return.setOnClickListener(this);

		pullDownView = (PullDownView) findViewById(R.id.trends_detail_listView);
        pullDownView.enablePullDown(true);
        pullDownView.enableLoadMore(false);
        
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setPadding(0, 0, 0, 0);
		
		// Post details live in a header view on top of the comment list, so they scroll together
		// with the comments.
		commTrendsView = LayoutInflater.from(this).inflate(R.layout.trends_header_info, null);
		
		RoundedImageView imageViewUserIcon = (RoundedImageView) commTrendsView.findViewById(R.id.detail_iv_head);
		TextView iextViewUserName = (TextView) commTrendsView.findViewById(R.id.detail_tv_name);
		TextView textViewPulTime = (TextView) commTrendsView.findViewById(R.id.detail_tv_time);
		textViewSummary = (TextView) commTrendsView.findViewById(R.id.detail_tv_content);
		LinearLayout imgLaouttwo = (LinearLayout) commTrendsView.findViewById(R.id.detail_gridview_ll);
		GridView gridView = (GridView) commTrendsView.findViewById(R.id.detail_gridview);
		// The picture grid is made non-clickable and disabled, so its cells do not react to taps.
		gridView.setClickable(false);  
		gridView.setPressed(false);  
		gridView.setEnabled(false);
		RelativeLayout dzp = (RelativeLayout) commTrendsView.findViewById(R.id.trend_main_zan_rl);
		//删除评论
		RelativeLayout commDeleteLayout = (RelativeLayout) commTrendsView.findViewById(R.id.commdeleteOptLayout);
		commDeleteLayout.setVisibility(View.GONE);
		//赞
		RelativeLayout commZanLayout = (RelativeLayout) commTrendsView.findViewById(R.id.commZanOptLayout);
		imageZan = (ImageView) commTrendsView.findViewById(R.id.commZanImgView);
		zan_num = (TextView) commTrendsView.findViewById(R.id.zan_num);
		//评论
		RelativeLayout commLayout = (RelativeLayout) commTrendsView.findViewById(R.id.commOptLayout);
		reply_num = (TextView) commTrendsView.findViewById(R.id.reply_num);
		reply_list_ll = (LinearLayout) commTrendsView.findViewById(R.id.detail_reply_ll);
		reply_num_list = (TextView) commTrendsView.findViewById(R.id.detail_reply_num);
		commzanimgview_ll = (RelativeLayout) commTrendsView.findViewById(R.id.detail_zan_rl);
		commzanimgview_tv_one = (TextView) commTrendsView.findViewById(R.id.detail_tv_one);
		commzanimgview_tv_two= (TextView) commTrendsView.findViewById(R.id.detail_tv_two);

		pullDownView.setListViewHeader(commTrendsView);
        
        //mFlag为1时隐藏赞和评论栏
        if("1".equals(mFlag)){

        	dzp.setVisibility(View.GONE);
        }
        
        //显示用户头像
		if("2".equals(dtItem.getUTYPE()) || "4".equals(dtItem.getUTYPE())){
			imageViewUserIcon.setImageResource(R.drawable.icon_head_small);
		}else if("1".equals(dtItem.getUTYPE()) || "3".equals(dtItem.getUTYPE())){
			imageViewUserIcon.setImageResource(R.drawable.icon_head_small);
		}
		if(dtItem.getHDURL() != null &&!dtItem.getHDURL().equals("")){
			// Whitespace is stripped and ".jpg" appended when missing, e.g. "img/a b" becomes
			// "img/ab.jpg".
			String userUrl = dtItem.getHDURL().replaceAll("\\s", "") ;
			if (!userUrl.endsWith(".jpg")) {
				userUrl += ".jpg";
			}
			headimageLoaderd.DisplayImage(userUrl, this, imageViewUserIcon);
		}
		//显示用户名
		if(!dtItem.getAUTHNM().equals("")){
			iextViewUserName.setText(dtItem.getAUTHNM());
		}
		//显示时间
		if(!dtItem.getPHTIME().equals("")){
			textViewPulTime.setText(AllUtill.getFormatTime(dtItem.getPHTIME()));
		}
		//显示动态
		if(!dtItem.getCNT().equals("")){
			textViewSummary.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,dtItem.getCNT()));
		}
		//显示图片
		if (imgsList != null && imgsList.size() > 0) {
			imgLaouttwo.setVisibility(View.VISIBLE);
			// One picture gets a single wide column; two or more use three columns.
			if(imgsList.size()==1){
				gridView.setNumColumns(1);
			}else{
				gridView.setNumColumns(3);
			}
			mTgvAdapter = new TrendMainGridViewAdapter(mContext, imgsList, imageLoaderd);
			gridView.setAdapter(mTgvAdapter);
		}else{
			imgLaouttwo.setVisibility(View.GONE);
		}
		//显示评论数
		setReplyNum(dtItem.getCOMLS().size());
		//显示赞数据
		zanDataShow();
		//赞
		commZanLayout.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				// zanFlag inverts the current ISFAVOR: "0" requests a like and any other value
				// requests an unlike; the final "0" goes to the request param as getType.
				final String ZanDtId = dtItem.getDTID();
				String zanNum = dtItem.getISFAVOR();
				if(zanNum.equals("0")){
					zanFlag = "1";
				}else{
					zanFlag = "0";
				}
				boolean flag = false;
				// A post with a like request still running is skipped, which stops double requests
				// from quick repeated taps.
				if(isZan.containsKey(ZanDtId)){
					flag = isZan.get(ZanDtId);
				}
				if(!flag){
					GetZanTrendsData(ZanDtId,zanFlag,mUserId,"0");
				}
			}
		});
        //点击评论
		commLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!"1".equals(mFlag)){
				commDtId = dtItem.getDTID();
				// createView builds the dialog only on the first tap; the face panel is hidden
				// each time the dialog opens.
				createView();
				face_layout.setVisibility(View.GONE);
				reviewDialog.show();  
				}
			}
		});
		
        // Starts on the still empty reply list; handler case 4 replaces this adapter once replies
        // arrive.
        adapter = new CommTrendsAdapter(mContext, mCreplyList,dtItem.getDTID(),headimageLoaderd);
        adapter.setFlag(mFlag);
        listView.setAdapter(adapter);
        pullDownView.notifyDidDataLoad(true);
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
      	    @Override
			public void onRefresh() {
      	    	// Refresh reloads the whole comment list; load more is disabled above, so
      	    	// onLoadMore does nothing.
      	    	isRefresh = true;
      	    	GetReplyTrendsData(dtItem.getDTID());
			}
   	    	public void onLoadMore() {
			}
		});
	}
	
	//显示评论数
	private void setReplyNum(int numPL){
		// Example: 0 hides the reply block and leaves a blank count, while 150 shows "99+" on the
		// bar but the list header still reads 评论150人.
		reply_num.setText(""+numPL);
		reply_num_list.setText("评论"+numPL+"人");
		if(numPL<=0){
			reply_list_ll.setVisibility(View.GONE);
			reply_num.setText(" ");
		}else{
			reply_list_ll.setVisibility(View.VISIBLE);
		}
		if(numPL>99){
			reply_num.setText("99+");
		}
	}
	//表情viewPager适配器
	private void initFacePage() {
		List<View> mFaceList = new ArrayList<View>();
		// Two face pages are built, each a grid loaded with its own page index.
		int iCur;
		for(iCur = 0; iCur < 2; iCur++)
			mFaceList.add(loadFaceGridView(iCur));
		FacePageAdeapter mFacePageAdapter = new FacePageAdeapter(mFaceList);
		mFaceViewPager.setAdapter(mFacePageAdapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		mFaceIndicator.setViewPager(mFaceViewPager);
        mFacePageAdapter.notifyDataSetChanged();
        // Only the selected page is recorded; scroll callbacks are ignored.
        mFaceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				mCurrentPage = pos;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
        });
    }
	
	//表情gridView
	private GridView loadFaceGridView(final int current) {
		GridView mFaceGridView = new GridView(this);
		// Seven faces per row, with no selector highlight and a transparent background.
		mFaceGridView.setNumColumns(7);
		mFaceGridView.setSelector(new ColorDrawable(0));
		mFaceGridView.setBackgroundColor(Color.TRANSPARENT);
		mFaceGridView.setCacheColorHint(0);
		mFaceGridView.setHorizontalSpacing(1);
		mFaceGridView.setVerticalSpacing(1);
		mFaceGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		mFaceGridView.setGravity(Gravity.CENTER);
		// 装入适配器
		mFaceGridView.setAdapter(new FaceAdapter(this, current));
		mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The page index and tapped position together pick the face FaceUtil inserts into
				// editText; createView assigns editText before it calls initFacePage, so it exists
				// by the time a face is tapped.
				FaceUtil.inputFace(current, position, editText);
			}
		});
		return mFaceGridView;
	}
	
	//处理ZAN的显示数据
	private void zanDataShow(){
		String ZanSum = "";
		List<ZANLS> zanList = dtItem.getZANLS();
		//显示赞数
		int zanNum = zanList.size();
		zan_num.setText(""+zanNum);
		if(zanNum<=0){
			zan_num.setText(" ");
		}
		if(zanNum>99){
			zan_num.setText("99+");
		}
		//显示赞图
		if(dtItem.getISFAVOR().equals("1")){
			imageZan.setImageResource(R.drawable.icon_public_praise_pressed);
		}else{
			imageZan.setImageResource(R.drawable.icon_public_praise_normal);
		}
		//显示赞名字
		if (zanList != null&&zanList.size()>0) {
			commzanimgview_ll.setVisibility(View.VISIBLE);
			if(zanList.size()>0){
				if(zanList.size() == 1){
					ZanSum += zanList.get(0).getName();
				}else{
					// Names are read from the end of the list backwards and at most 10 are kept:
					// with 12 entries n0 to n11 the text is "n11,n10,...,n2".
					for(int i=zanList.size()-1,j=0;i>=0;i--,j++){
						if(j<10){
							if(i == zanList.size()-1){
								ZanSum = zanList.get(i).getName();
							}else{
								ZanSum += ","+zanList.get(i).getName();
							}
						}
					}
				}
			}	
			if(ZanSum.equals("")){
				commzanimgview_ll.setVisibility(View.GONE);
			}else{
				commzanimgview_tv_one.setText(ZanSum);
			}
			// ZANNUMB must parse as an integer here; above 10 a second line shows the server
			// total, e.g. 15 gives 等15人觉得很赞, and 10 or less hides that line.
			if(Integer.parseInt(dtItem.getZANNUMB())>10){
				commzanimgview_tv_two.setVisibility(View.VISIBLE);
				commzanimgview_tv_two.setText("等"+dtItem.getZANNUMB()+"人觉得很赞");
			}else if(Integer.parseInt(dtItem.getZANNUMB())<=10){
				commzanimgview_tv_two.setVisibility(View.GONE);
			}else{
				commzanimgview_ll.setVisibility(View.GONE);
				commzanimgview_tv_two.setVisibility(View.GONE);
			}
			
		}else{
			commzanimgview_ll.setVisibility(View.GONE);
			commzanimgview_tv_two.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_return:
			// The keyboard is closed before the activity finishes.
			hiddenInputEnabled();
			if(mType.equals("1")){
				Intent intent=new Intent();
				intent.putExtra("mClassId",mClassId);
				setResult(RESULT_OK, intent);
				this.finish();
			}else{
				this.finish();
			}
			break;
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mType.equals("1")){
				Intent intent=new Intent();
				intent.putExtra("mClassId",mClassId);
				setResult(RESULT_OK, intent);
				this.finish();
			}else{
				this.finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	private void createView() {
		// The dialog and its listeners are created once and then reused; the send button reads
		// commDtId at click time.
		if(reviewDialog == null){
			reviewDialog = new ReviewDialog((Activity) mContext,R.style.reviewdialog, R.layout.popupwindow);  
			
			Button comm_button  = (Button)reviewDialog.getCtrl(R.id.btn_send);
			Button btn_face   = (Button)reviewDialog.getCtrl(R.id.comm_sendface); 
			editText  = (EditText)reviewDialog.getCtrl(R.id.comm_sendmsg);
			editText.addTextChangedListener(textWatcherbm);
			
			face_layout =  (LinearLayout)reviewDialog.findViewById(R.id.face_layout);
			mFaceViewPager = (ViewPager) reviewDialog.findViewById(R.id.face_pager);
			mFaceIndicator = (CirclePageIndicator) reviewDialog.findViewById(R.id.face_indicator);
			initFacePage();
			
			comm_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//判断是否为空
					commConent = editText.getText().toString();
					// Null, empty and whitespace-only text is rejected with a toast and no request
					// is sent.
					if(commConent == null ||commConent.equals("") || Utils.isWhiteSpace(commConent)){
						Toast.makeText(mContext, "评论内容不能为空！", Toast.LENGTH_SHORT).show(); 
					}else{
						String uId = mUserId;
						GetSendTrendsData(commDtId,commConent,uId);
					}
				}
			});
			btn_face.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
					// The face button swaps between the keyboard and the face panel, based on the
					// flag the two keyboard helpers keep.
					if(isKeybordShow){
						hideKeybord();
						face_layout.setVisibility(View.VISIBLE);
					}else{
						face_layout.setVisibility(View.GONE);
						showKeybord();
					}
				}
			});
			editText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
					// Tapping the text field while the face panel is shown hides the panel and
					// switches back to keyboard mode.
					if(!isKeybordShow){
						face_layout.setVisibility(View.GONE);
						isKeybordShow = true;
					}
				}
			});
			
			
			
		}
	}
	//评论最大120个字符
	private TextWatcher textWatcherbm = new TextWatcher() {  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,int count) {}  
        @Override  
        public void afterTextChanged(Editable s) {  
            // Warns only when the trimmed text is exactly 120 characters, so 119 or 121 give no
            // toast; the cursor is then moved to the end.
            String getContent = editText.getText().toString().trim();  
            if (getContent.length() == 120) {  
                Toast.makeText(CommTrendsInfoActivity.this, "最大长度为120个字符",
                		Toast.LENGTH_LONG).show();  
                editText.setSelection(editText.getText().length());  
            }  
        }  
    };
	
	//隐藏键盘
	private void hideKeybord() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the dialog's editText, so this is only reached after createView has run.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
		isKeybordShow = false;
	}
	//显示键盘
	private void showKeybord() {
		InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		isKeybordShow = true;
	}
	
	//发评论
	private void GetSendTrendsData(String tdId,String content,String uId){
		GetSendTrendsDataRequestParam param = new GetSendTrendsDataRequestParam(tdId,content,uId);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {}
			@Override
			public void onComplete(final ResponseBean bean) {
				// An empty errorMsg means success; the new comment is built locally from the
				// response's COMMID and the current user instead of reloading the list.
				returnMsg = bean.errorMsg;
				if(returnMsg.equals("")){
					mType = "1";
			    	String str =  bean.json;
					try {
						String replyId =new JSONObject(str).getString("COMMID");
						CREPLY.Reply mCreply = new CREPLY().new Reply();
						mCreply.setReplyId(replyId);
						mCreply.setREPUID(mUserId);
						mCreply.setREPNM(StaticData.getInstance().getUserName());
						mCreply.setHDURL(userHDUrl);
						mCreply.setPID("0");
						mCreply.setCNT(commConent);
						Date date=new Date();
						// Local time in this pattern becomes the new reply's creation time.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    	String currentTime=sdf.format(date);
				    	mCreply.setCRETM(currentTime);
				    	mCreply.setREPNAME("");
				    	List<CHILD> childList = new ArrayList<CHILD>();
				    	mCreply.setChildList(childList);
				    	
				    	if(mCreplyList == null){
				    		mCreplyList = new ArrayList<CREPLY.Reply>();
				    	}
				    	// Inserted at index 0 so the new reply is shown first.
				    	mCreplyList.add(0,mCreply);
				    	// View updates happen in handler case 1, which also closes the dialog.
				    	handler.sendEmptyMessage(1);
					 } catch (JSONException e) {
							// If the JSON has no COMMID the reply is dropped and no message is
							// sent, so the dialog stays open while mType is already "1".
							e.printStackTrace();
					 }
				}else{
					handler.sendEmptyMessage(3);
				}
			}
			
		}; 
		mHttpFactory.getTrendsDataHelper().asyncGetSendTrendsData(mHttpFactory.getPool(),param,listener,0);
	}	
		
	
	//赞和取消赞
	private String ZanDtId,zanType,zanCount;
	private void GetZanTrendsData(final String tdId,final String opttype,String uId,String getType){
		
		GetSendTrendsDataRequestParam param = new GetSendTrendsDataRequestParam(tdId,opttype,uId,getType);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				// Marks the post as busy so the like bar ignores taps until onComplete.
				isZan.put(tdId, true);
			}
			@Override
			public void onComplete(final ResponseBean bean) {
				returnMsg = bean.errorMsg;
				// Cleared on every completion, success or error, so a failed request also frees
				// the like bar.
				isZan.put(tdId, false);
				// Reset first so case 2 never sees values from an earlier request.
				ZanDtId = "";zanType = "";zanCount = "";
				if(returnMsg.equals("")){
					mType = "1";
			    	String str =  bean.json;
			    	try {
			    		// The server's new like total, later written to ZANNUMB.
			    		String zanNumber = (new JSONObject(str).getString("ZANNUMB"));
			    		ZanDtId = tdId;zanType = opttype; zanCount = zanNumber;
			    		handler.sendEmptyMessage(2);
			    	 }catch (JSONException e) {
						e.printStackTrace();
			    	 }
				}else{
					handler.sendEmptyMessage(3);
				}
			}

		}; 
		mHttpFactory.getTrendsDataHelper().asyncGetZanTrendsData(mHttpFactory.getPool(),param,listener,0);
	}
	
	//获取评论数据信息
	private void GetReplyTrendsData(String tdId){
		GetSendTrendsDataRequestParam param = new GetSendTrendsDataRequestParam(tdId);	
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				// Message 0 shows the progress bar while the list loads.
				handler.sendEmptyMessage(0);
			}
			@Override
			public void onComplete(final ResponseBean bean) {
				returnMsg = bean.errorMsg;
				if(returnMsg.equals("")){
					CREPLY creply = (CREPLY) bean.resolveToObject(CREPLY.class);
					if(creply==null){
						handler.sendEmptyMessage(3);
					}else{
						List<CREPLY.Reply> tempList =  creply.getReplyList();
						content = creply.getDetailContent();
						// An empty detail content counts as failure and goes to case 3 even if a
						// reply list came back.
						if(!"".equals(content)){
							if(tempList != null&&tempList.size()>0){
								// Without a refresh, replies are appended to whatever the list
								// already holds.
								if(isRefresh){
									mCreplyList.clear();
								}
								mCreplyList.addAll(tempList);
							}
							handler.sendEmptyMessage(4);
						}else{
							handler.sendEmptyMessage(3);
						}
					}
				}else{
					handler.sendEmptyMessage(3);
				}
			}
		}; 
		mHttpFactory.getTrendsDataHelper().asyncSendReplyDataRequestParam(mHttpFactory.getPool(),param,listener);
	}	
	
	/**
	 * 处理赞数据
	 * @param dtId
	 * @param opttype  1:赞   0：取消赞
	 * @param zanContent
	 */
	private void isZanData(String dtId,String opttype,String zanContent){
		String mZanUserId = StaticData.getInstance().getUserID();
		String mZanUserName = StaticData.getInstance().getUserName();
		// ISFAVOR ends up following the zanType field, which case 2 also passes in as opttype.
		dtItem.setISFAVOR(opttype);
		if("1".equals(zanType)){
			dtItem.setISFAVOR("1");
			List<ZANLS> getZanList = dtItem.getZANLS();
			ZANLS mZan = new ZANLS();
			mZan.setUserId(mZanUserId);
			mZan.setName(mZanUserName);
			// A like adds the current user to ZANLS so the name line updates without reloading.
			getZanList.add(mZan);
		}else{
			dtItem.setISFAVOR("0");
			// An unlike removes entries matched by the current user's name, not by id.
			for(int j=0;j<dtItem.getZANLS().size();j++){
				String getZanName = dtItem.getZANLS().get(j).getName();
				if(mZanUserName.equals(getZanName)){
					dtItem.getZANLS().remove(j);
				}
			}
		}
		// The like total shown in the second line comes from the server, not from the local list.
		dtItem.setZANNUMB(zanContent);
		zanDataShow();
	}

	/**
	 * Created on the activity's thread, so every view change below runs there whatever thread the
	 * request listeners call back on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pb.setVisibility(View.VISIBLE);
				break;
			case 1://发评论
				// The count includes the reply just added at the front of the list.
				setReplyNum(mCreplyList.size());
				if(reviewDialog !=null){
					editText.setText("");
					reviewDialog.dismiss();  
				}
				hideKeybord();
				adapter.notifyDataSetChanged();
				break;
			case 2://返回赞
				isZanData(ZanDtId,zanType,zanCount);
				break;	
			case 3://加载数据出错
				pb.setVisibility(View.GONE);
				// A toast appears only for a non-empty errorMsg; a null CREPLY or empty content
				// with no error text only stops the spinner and refresh.
				if(!"".equals(returnMsg)){
					Toast.makeText(CommTrendsInfoActivity.this, ""+returnMsg, Toast.LENGTH_SHORT).show(); 
				}
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidRefresh(false);
				isRefresh = false;
				break;
			case 4://加载数据
				pb.setVisibility(View.GONE);
				if(!"".equals(content)){
					textViewSummary.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,content));
				}
				// Reverses mCreplyList in place through a copy, e.g. [a,b,c] becomes [c,b,a], then
				// sets a new adapter on it.
				List<CREPLY.Reply> temp = new ArrayList<CREPLY.Reply>();
				temp.addAll(mCreplyList);
				mCreplyList.clear();
				if(temp != null&&!temp.isEmpty()&&temp.size()>0){
					for(int i=0;i<temp.size();i++){
						mCreplyList.add(temp.get(temp.size()-1-i));
					}
					adapter = new CommTrendsAdapter(mContext, mCreplyList,dtItem.getDTID(),headimageLoaderd);
					adapter.setFlag(mFlag);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh state and clears isRefresh after both load paths.
				pullDownView.notifyDidRefresh(false);
				isRefresh = false;
				break;
			}
		}
	};
	@Override
    protected void onDestroy() {
		//清空加载的缓存
		if(headimageLoaderd!=null){
			// Image caches are cleared and the loaders and dialog references dropped when the
			// activity goes away.
			headimageLoaderd.clearCache();
			headimageLoaderd = null;
		}
		if(imageLoaderd!=null){
			imageLoaderd.clearCache();
			imageLoaderd = null;
		}
		if(reviewDialog !=null){
			reviewDialog = null;  
		}
		super.onDestroy();
	}
	//关闭软键盘
	private void hiddenInputEnabled(){
		// peekDecorView returns null when the window has no decor view yet; then nothing is
		// hidden.
		View v = getWindow().peekDecorView();
		if (null != v){
			if (v.getWindowToken() != null){
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}	
}
