/*
 * Lets the user write a post of up to 500 characters, attach photos or a reward image, pick who
 * can see it, and send it to the server. onCreate reads the intent extras and class lists, and
 * initView wires the text field, the face panel, the photo grid and the scope row. Picked photos
 * return through onActivityResult as placeholder maps in gridList. showPhoto then fills each map
 * with its decoded drawable. The main-thread handler turns numbered messages from worker threads
 * and the grid adapter into dialogs, toasts and refreshes. Publishing either uploads the grid
 * photos on a worker thread through GenSendTrendsDataRequest, or, in reward mode, resolves the
 * reward URL through getFileJoson; both paths end in sendZoneDataRequest.
 */
package com.bratanor.edusun.friendlist.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.ImagePagerActivity2;
import com.bratanor.edusun.friendlist.httpclient.GetPublishZoneDataHelper;
import com.bratanor.edusun.friendlist.pubish.SelectPicPopupWindow;
import com.bratanor.edusun.friendlist.pubish.TrendPublishAdapter;
import com.bratanor.edusun.imagepreview.ImagePreview;
import com.bratanor.edusun.publicmodule.PhotoInputModule;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.FileProcess;
import com.bratanor.util.GetBonusHelper;
import com.bratanor.util.LogUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.widget.CirclePageIndicator;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.MultipleActionSheet;
import com.bratanor.xml.bean.ClassInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  空间发表
 */

public class PublishZoneActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = PublishZoneActivity.class.getSimpleName();

	private ImageButton back;
	private TextView tv_num;
	private EditText editText;
    private TextView permision_text;
	private Button publish;
	private Button trend_writer;
	private RelativeLayout choose_permision;
	private GetBonusHelper getBonusHelper;
	private LoadingDialog mLoadingDialog = null;
	
	private String returnMsg;
	/**
	 * Character budget. tv_num shows num minus the current text length, so 120 typed characters
	 * display 380.
	 */
	private int num = 500;
	private TrendPublishAdapter tpAdapter = null;
	/**
	 * Tracks whether the soft keyboard, rather than the face panel, is treated as shown.
	 * hideKeybord, showKeybord and the text-field click keep it in step with the trend_writer
	 * icon.
	 */
	private boolean isKeybordShow = true;
	private Bitmap photoBmp = null;
	private String CLSID = "";   // 部分可见班级id
	/**
	 * Visibility scope sent with the post. onActivityResult labels "0" public, "1" friends, "2"
	 * private and "3" partly visible; it stays empty when source is neither "0" nor "1".
	 */
	private String SDSCOPE = "";   // 空间权限
	/**
	 * Passed as the file argument when a post with no photos is sent.
	 */
	private String FILEJSONS = "";
	private HttpFactory mHttpFactory;
	private List<ClassInfo> classInfoList;
	private String source;
	/**
	 * sendZoneDataRequest shows the loading dialog itself only when this is "3". The photo path
	 * has already shown it through message 0, and reward mode shows it in onClick.
	 */
	private String trendType = "3";       //动态类型:3无图片;31带图片
    private SelectPicPopupWindow menuWindow;
	private SharedPreferences sp;
	/**
	 * Read in isPublish to mark every class as having a new post. classInfoList, loaded the same
	 * way, gives getFileJoson its fallback class id.
	 */
	private List<ClassInfo> clsList;
	private String rewardUrl;
	/**
	 * A value of 1 switches the screen to reward mode: partly visible scope, the reward image
	 * shown in the grid, and publishing through getFileJoson.
	 */
	private int rewardMark;
	
	/**
	 * Shared with tpAdapter. Each map holds sdcardPath, type, has and drawable, and gets path only
	 * once its photo has decoded. Adding and removing entries must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String,Object>> gridList=null;
	private GridView gridView;
	
	 
	private DbUtil dbUtil;
	
	 private LinearLayout faceLayout;
     private CirclePageIndicator mFaceIndicator;
     private ViewPager mFaceViewPager;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_publish_zone);
		
		Intent intent = getIntent();
		source = intent.getStringExtra("SOURCE");
		CLSID = intent.getStringExtra("CLASSID");
		
		// clsList and classInfoList are two separate reads of the same class list, used by
		// isPublish and getFileJoson respectively.
		clsList = DbUtil.getInstance().getClassInfoList();
		
		classInfoList = DbUtil.getInstance().getClassInfoList();
		 getBonusHelper = new GetBonusHelper();
		  Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
	         mFaceMapKeys = new ArrayList<String>();
	         mFaceMapKeys.addAll(keySet);
	        rewardUrl = intent.getStringExtra("rewardUrl");
	        rewardMark = intent.getIntExtra("rewardMark", 0);
	        LogUtil.e("RewardAdapter", rewardUrl + "..." + rewardMark);
	        
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		mLoadingDialog = new LoadingDialog(this, "发表中...");
		// The photo count and path are reset on entry (and again in onDestroy). The limit checks,
		// which refuse new photos once the count exceeds 8, then start from zero for this screen.
		PublicModuleUtil.setPhotoCount(this, 0);
		PublicModuleUtil.setPhotoPath(this, "");  
		sp = this.getSharedPreferences("moment_data", Context.MODE_PRIVATE);
		// Must run after source, rewardUrl and rewardMark are read, because initView branches on
		// them.
		initView();
	}

	/**
	 * Passes the reward mark and server-relative URL to the grid adapter, so the grid shows the
	 * reward image instead of local photos.
	 */
	private void showPohot()
	{
		LogUtil.e(TAG, "show方法执行了");
		tpAdapter.setUrl(rewardMark, rewardUrl);
	}
	
	private void initView() {
        permision_text = (TextView)findViewById(R.id.permision_text);
		// The caller's source preselects a scope: "0" gives friends ("1") and "1" gives partly
		// visible ("3"). Any other value leaves SDSCOPE empty until the user picks one.
		if("0".equals(source)){
			SDSCOPE = "1";
			permision_text.setText("好友");
		}else if("1".equals(source)){
			SDSCOPE = "3";
			permision_text.setText("部分可见");
		}

		back = (ImageButton)findViewById(R.id.back);
		publish = (Button)findViewById(R.id.publish);
		editText = (EditText)findViewById(R.id.edit_text);
		trend_writer = (Button)findViewById(R.id.trend_writer);
		
		tv_num = (TextView)findViewById(R.id.tv_num);
		choose_permision = (RelativeLayout)findViewById(R.id.choose_permision);
		
		// Restores the text draft that showEditTip saved. The watcher is attached only after this,
		// so restoring does not trigger it.
		editText.setText(EduSunApp.publishTemp);
		editText.addTextChangedListener(textWatcherbm);

		tv_num.setText(""+num);
		
	     faceLayout = (LinearLayout) findViewById(R.id.face_layout);
	        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mFaceIndicator = (CirclePageIndicator) findViewById(R.id.face_indicator);
		
		gridView = (GridView) findViewById(R.id.trend_publish_grid);
		// The grid itself takes no taps. The handler is given to the adapter, and handler cases 4
		// and 7 read everything they need from the message.
		gridView.setClickable(false);
		gridView.setPressed(false);
		gridView.setEnabled(false);
		
		
		  gridList=new ArrayList<Map<String,Object>>();
		tpAdapter = new TrendPublishAdapter(handler, this, gridList);
		gridView.setAdapter(tpAdapter);
		// Reward mode overrides the scope chosen from source, forcing partly visible.
		if (rewardMark == 1)
	    {
            SDSCOPE = "3";
            permision_text.setText("部分可见");
			showPohot();
			tpAdapter.notifyDataSetChanged();
	    }
		
		back.setOnClickListener(this);
		publish.setOnClickListener(this);
		editText.setOnClickListener(this);
		trend_writer.setOnClickListener(this);
		
		tv_num.setOnClickListener(this);
		choose_permision.setOnClickListener(this);
		
		initFacePage();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			showEditTip();
			break;
		// Tapping the text while the face panel is open closes the panel and restores the face
		// icon, assuming the keyboard reopens.
		case R.id.edit_text:
			if(!isKeybordShow){
				trend_writer.setBackgroundResource(R.drawable.zone_trends_face);
				isKeybordShow = true;
				faceLayout.setVisibility(View.GONE);
			}
			break;
		// Toggles between the keyboard and the face panel. The main thread pauses 150 ms after
		// hiding the keyboard (100 ms after showing it) before the panel's visibility changes.
		case R.id.trend_writer:
			if(isKeybordShow){
				hideKeybord();
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				trend_writer.setBackgroundResource(R.drawable.zone_trends_writer);
				faceLayout.setVisibility(View.VISIBLE);
				
			}else{
				showKeybord();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				trend_writer.setBackgroundResource(R.drawable.zone_trends_face);
				faceLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.publish:
			

			// Reward mode skips every text and photo check; the reward URL is first resolved on
			// the server in getFileJoson.
			if (rewardMark == 1)
			{
				mLoadingDialog.show();
				trendType = "31";
				getFileJoson(rewardUrl);
				
			} else {
				if(!TextUtils.isEmpty(editText.getText().toString())||gridList!=null&&gridList.size()>0){
					// Whitespace-only text with no photos is refused. For example, "   " with an
					// empty grid shows the prompt and sends nothing.
					if (TextUtils.isEmpty(editText.getText().toString().trim())&&gridList==null||TextUtils.isEmpty(editText.getText().toString().trim())&&gridList!=null&&gridList.size()<=0) {
						Toast.makeText(getApplicationContext(), "说点儿什么吧~~", Toast.LENGTH_SHORT).show();
						return;
					}
					
					final String userId = StaticData.getInstance().getUserID();

					String mContent = editText.getText().toString();
					// Exactly 500 characters is already refused, while the watcher only warns when
					// the length reaches 500.
					if(mContent.length()>=500){
						Toast.makeText(getApplicationContext(), "说说的字符长度不能超过500", Toast.LENGTH_SHORT).show();
						return;
					}

					if (!userId.equals("")) {
						// The button stays unclickable until sendZoneDataRequest gets a reply, or
						// until the upload fails, so one tap sends one post.
						if(gridList!=null&&gridList.size()>0){
							publish.setClickable(false);
							trendType = "31";
							sendMediaThread();
						}else{
							publish.setClickable(false);
							trendType = "3";
							sendZoneDataRequest(mContent, FILEJSONS, SDSCOPE, CLSID);
						}

					} else {
						Toast.makeText(getApplicationContext(), "发表失败...", Toast.LENGTH_SHORT).show();
                      }
				}
			}
			break;
		case R.id.choose_permision:
			// ZonePermisionActivity answers with result code 101, carrying SDSCOPE and CLSID;
			// onActivityResult request 100 reads them.
			Intent intent = new Intent(this,ZonePermisionActivity.class);
			intent.putExtra("SDSCOPE", SDSCOPE);
			startActivityForResult(intent, 100);
			break;
		}
	}
	 /**
	  * Updated by the indicator listener but read only once, when the pager is first built.
	  */
	 private int mCurrentPage=0;
	 private List<String> mFaceMapKeys;
	    /**
	     * Builds two pages of face grids with 7 columns each. The panel starts hidden until
	     * trend_writer opens it.
	     */
	    private void initFacePage(){
	         List<View> mFaceList = new ArrayList<View>();
	         for(int i=0;i<2;i++){
	             mFaceList.add(loadFaceGridView(i));
	         }
	         
	         FacePageAdeapter adapter = new FacePageAdeapter(mFaceList);
	         mFaceViewPager.setAdapter(adapter);
	         mFaceViewPager.setCurrentItem(mCurrentPage);
	         mFaceIndicator.setViewPager(mFaceViewPager);
	         adapter.notifyDataSetChanged();
	         faceLayout.setVisibility(View.GONE);

	         mFaceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	                @Override
	                public void onPageSelected(int position) {
	                    mCurrentPage = position;
	                }
	                @Override
	                public void onPageScrolled(int arg0, float arg1, int arg2) {
	                }
	                @Override
	                public void onPageScrollStateChanged(int arg0) {
	                }
	           });
	    }
	    /**
	     * The page index goes both to FaceAdapter and to FaceUtil.inputFace, so a tapped position
	     * is read within its own page.
	     */
	    private GridView loadFaceGridView(final int current) {
	        GridView mFaceGridView = new GridView(this);
	        mFaceGridView.setNumColumns(7);
	        mFaceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        mFaceGridView.setBackgroundColor(Color.TRANSPARENT);
	        mFaceGridView.setCacheColorHint(0);
	        mFaceGridView.setHorizontalSpacing(1);
	        mFaceGridView.setVerticalSpacing(1);
	        mFaceGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        mFaceGridView.setGravity(Gravity.CENTER);
	        mFaceGridView.setAdapter(new FaceAdapter(this,current));
	        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
	                FaceUtil.inputFace(current, position, editText);
	            }
	        });
	         return mFaceGridView;
	    }

	/**
	 * Only the text is kept as a draft; attached photos are dropped. Empty text closes at once.
	 * Otherwise OK stores the text in EduSunApp.publishTemp and cancel clears it, and both close
	 * the screen.
	 */
	private void showEditTip() {
		hideKeybord();
		if(editText.getText().toString().equals("")){
			finish();
		}else{
			final Dialog dialog = new Dialog(this, R.style.myDialogTheme);  
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);  
			dialog.setContentView(view);  

			TextView content = (TextView)view.findViewById(R.id.confirm_content);
			Button cancle = (Button)view.findViewById(R.id.confirm_cancel);
			Button sure = (Button)view.findViewById(R.id.confirm_ok);

			content.setText("是否保存为草稿?");
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EduSunApp.publishTemp = editText.getText().toString();
					finish();
					dialog.dismiss();
				}
			});

			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EduSunApp.publishTemp = "";
					finish();
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		showEditTip();
	}

	/**
	 * Every keyboard change goes through these two helpers so isKeybordShow stays accurate.
	 */
	private void hideKeybord() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		isKeybordShow = false;
	}
	
	private void showKeybord() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		isKeybordShow = true;
	}
	
	/**
	 * Reached through handler message 4. The face panel is closed first so the action sheet is not
	 * covered. Either choice is refused once more than 8 photos have been counted.
	 */
	private void getImage() {
		
		hideKeybord();
		trend_writer.setBackgroundResource(R.drawable.zone_trends_face);
		faceLayout.setVisibility(View.GONE);
		
		// The action-sheet style is applied to the activity theme before the sheet is built.
		setTheme(R.style.ActionSheetStyleIOS7);
		MultipleActionSheet.createBuilder(this, getSupportFragmentManager())
        .setCancelButtonTitle("取消")
        .setOtherButtonTitles("拍照", "从相册选择")
        .setCancelableOnTouchOutside(true).setListener(new MultipleActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(MultipleActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					if (PublicModuleUtil.getPhotoCount(PublishZoneActivity.this) > 8) {
						Toast.makeText(PublishZoneActivity.this,
								PublishZoneActivity.this.getString(R.string.photo_has_selected1),
								Toast.LENGTH_SHORT).show();
						break;
					}
					PhotoInputModule photoInputModule = new PhotoInputModule(PublishZoneActivity.this);
					photoInputModule.takePhotoForUse();
					break;
				case 1:
					if (PublicModuleUtil.getPhotoCount(PublishZoneActivity.this) > 8) {
						Toast.makeText(PublishZoneActivity.this,
								PublishZoneActivity.this.getString(R.string.photo_has_selected1),
								Toast.LENGTH_SHORT).show();
						break;
					}
					new PhotoInputModule(PublishZoneActivity.this).selectPhotoFromGallery(9, 1);
					break;
				}
			}

			@Override
			public void onDismiss(MultipleActionSheet actionSheet) {
			}

			@Override
			public void onCancel(MultipleActionSheet actionSheet) {
			}
		}).show();
	}

	
	// 加图
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		
		// Nothing is handled without mounted external storage, including the scope result for
		// request 100.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.sd_use, Toast.LENGTH_SHORT).show();
		} else {
			switch (requestCode) {
			case 1:// 给空间发表加图的
				if (resultCode == Activity.RESULT_OK) {
					if(data!=null){
					
					// Placeholders are added and drawn on the main thread first. A worker thread
					// then decodes each path and posts message 5 after each one, so thumbnails
					// appear one by one.
					imageDefault(data.getStringArrayListExtra("path"));
					tpAdapter.notifyDataSetChanged();
					new Thread() {
						public void run() {
							try {
								List<String> list = data.getStringArrayListExtra("path");
								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										LogUtil.d(TAG, "相册返回路径photoPath:" + list.get(i));
										showPhoto(list.get(i));
										handler.sendEmptyMessage(5);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				}
				break;
			// Request 2 reads its single path from PublicModuleUtil instead of the intent, and
			// decodes it on the main thread.
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					List<String> list = new ArrayList<String>();
					String photoPath = PublicModuleUtil.getPhotoPath(this);
					LogUtil.d(TAG, "相机返回路径photoPath:" + photoPath);
					if (photoPath == null || "".equals(photoPath)) {
					} else {
						list.add(photoPath);
						imageDefault(list);
						tpAdapter.notifyDataSetChanged();
						showPhoto(photoPath);
						handler.sendEmptyMessage(5);
					}
				}
				break;
			case 100:
				// Only result code 101 carries a new scope; any other result keeps the current
				// scope and class id.
				if(resultCode == 101){
					SDSCOPE = data.getStringExtra("SDSCOPE");
					CLSID = data.getStringExtra("CLSID");
					
					if("0".equals(SDSCOPE)){
						permision_text.setText("公开");
					}else if("1".equals(SDSCOPE)){
						permision_text.setText("好友");
					}else if("2".equals(SDSCOPE)){
						permision_text.setText("私密");
					}else if("3".equals(SDSCOPE)){
						permision_text.setText("部分可见");
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Adds one map per returned path without skipping duplicates. Picking a.jpg again gives a
	 * second entry with has true, which reuses the path and drawable of the first entry; a new
	 * path gets the trend placeholder drawable.
	 */
	private void imageDefault(List<String> list) {
		if(list!=null&&list.size()>0){
		
		if(list!=null&&list.size()>0&&!list.isEmpty()){
    	for (int i = 0; i < list.size(); i++) {
    		Map<String, Object> map = new HashMap<String, Object>();
    		String path = list.get(i);
    		boolean has = false;
    		for (int j = 0; j < gridList.size(); j++) {
    			String sdcardpath = gridList.get(j).get("sdcardPath").toString();
    			if(sdcardpath.equals(path)){
    				has=true;
    				map.put("path", gridList.get(j).get("path"));
    				map.put("drawable", gridList.get(j).get("drawable"));
    				break;
    			}
			}
    		map.put("has", has);
    		map.put("type", "5");
    		map.put("sdcardPath", path);
    		if (!has) {
    			map.put("drawable",getResources().getDrawable(R.drawable.trend));
    		}
    		gridList.add(map);
		}
		}
	  }	
	}
	
	/**
	 * Decodes the photo and stores the drawable and path in the first map whose sdcardPath
	 * matches. Each successful decode adds one to the photo count; a failed decode removes the
	 * matching entry instead.
	 */
	public void showPhoto(final String path) {
		if(gridList.size()>0){
			String SdcardPath = path;
			// Only the most recently decoded bitmap stays referenced here, and it is the one
			// onDestroy recycles.
			photoBmp = null;
			photoBmp = PhotoProcess.getPhoto(null, path, 2);
			if (photoBmp != null) {
				Drawable drawable = new BitmapDrawable(photoBmp);
				for (int i = 0; i < gridList.size(); i++) {
					Map<String, Object> map=gridList.get(i);
					if(map.get("sdcardPath").toString().equals(SdcardPath)){
						map.put("path", path);
						map.put("drawable", drawable);
						break;
					}
				}
				if (gridList.size()>0) {
					int count = PublicModuleUtil.getPhotoCount(this);
					++count;
					PublicModuleUtil.setPhotoCount(this, count);
				}
			} else {
				// The grid's list changes on the main thread only, where its adapter reads it.
				runOnUiThread(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage();
						for (int i = 0; i < gridList.size(); i++) {
							if(gridList.get(i).get("sdcardPath").toString().equals(SdcardPath)){
								gridList.remove(i);
								msg.what = 5;
								// The message uses a 1-based index, so a failure at grid index 2
								// reports picture 3.
								msg.obj = "第"+(i+1)+"图片加载失败！";
								handler.sendMessage(msg);
								break;
							}
						}
					}
				});
			}
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 shows the loading dialog, 1 is success and requests the bonus, 2 is a generic
			// failure, 3 shows the server's message, 4 adds a photo, 5 refreshes the grid, 7 acts
			// on a tapped grid item, and 8 warns about gif files.
			switch (msg.what) {
			case 0:
				hideKeybord();
				trend_writer.setBackgroundResource(R.drawable.zone_trends_face);
				mLoadingDialog.show();
				break;
			case 1:
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				
					getBonusHelper.getBonus("0201", StaticData.getInstance().getUserID());
				
				break;
			case 2:
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				Toast.makeText(PublishZoneActivity.this, "动态发表失败...", Toast.LENGTH_LONG).show();
				break;
			case 3:
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				Toast.makeText(PublishZoneActivity.this, ""+returnMsg, Toast.LENGTH_LONG).show();
				break;
			case 4:
				getImage();
				break;
				
			// Messages sent with sendEmptyMessage carry a null obj; toString throws, the catch
			// swallows it, and only the refresh runs.
			case 5:
				try {
					if(!"".equals(msg.obj.toString())){
						Toast.makeText(PublishZoneActivity.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
							
					}
				} catch (Exception e) {
				}
				
				tpAdapter.notifyDataSetChanged();
				
				break;

			case 7:
				hideKeybord();
				final int position = msg.arg1;
				
				// Position 11 is treated as the reward image. The preview URL is built from the
				// file server IP and port followed by rewardUrl.
				if (position == 11)
				{
					String [] loadImagepath = {"http://" + StaticData.getInstance().GetFileServerIP() + ":"
							+ StaticData.getInstance().getFSPT() + rewardUrl}; 	
					Intent intent_look = new Intent(PublishZoneActivity.this, ImagePreview.class);
					intent_look.putExtra("Tag", "1");
					intent_look.putExtra("index", 0);
					intent_look.putExtra("flag", "1");
					intent_look.putExtra("Tag", "1");
					intent_look.putExtra("bigImg", loadImagepath);
					intent_look.putExtra("reMark", 1);
					PublishZoneActivity.this.startActivityForResult(intent_look, 12);
				}
				else {
					setTheme(R.style.ActionSheetStyleIOS7);
					MultipleActionSheet.createBuilder(PublishZoneActivity.this, getSupportFragmentManager())
				        .setCancelButtonTitle("取消")
				        .setOtherButtonTitles("查看图片", "删除图片")
				        .setCancelableOnTouchOutside(true).setListener(new MultipleActionSheet.ActionSheetListener() {
							@Override
							public void onOtherButtonClick(MultipleActionSheet actionSheet, int index) {
								switch (index) {
								case 0:
									List<String> list = new ArrayList<String>();
									String pa = "";
									try {
										// Viewing needs the tapped entry to have a decoded path.
										// Only entries that have a path go into the array, and the
										// pager opens at the tapped grid position.
										pa = (String) gridList.get(position).get("path");
										if (pa == null || "".equals(pa)) {
										}else {
											for (int i = 0; i < gridList.size(); i++) {
											String path = (String)gridList.get(i).get("path");	
												if (path == null || "".equals(path)) {
													
												}else {
													list.add(path);
												}
											}
											String[] loadImagepath = list.toArray(new String[1]);
											Intent intent_look = new Intent(PublishZoneActivity.this, ImagePagerActivity2.class);
											intent_look.putExtra("Tag", "0");
											intent_look.putExtra("index", position);
											intent_look.putExtra("bigImg", loadImagepath);
											startActivity(intent_look);
										}
									} catch (Exception e) {
									}
									
									break;
								case 1:
									// Deleting needs at least one counted photo and a decoded
									// entry, so a placeholder still loading cannot be removed. A
									// deletion also lowers the count by one.
									int count = PublicModuleUtil.getPhotoCount(PublishZoneActivity.this);
									if(count>=1)
									{
										String path="";
										try {
											path= (String) gridList.get(position).get("path");
										} catch (Exception e) {
											e.printStackTrace();
										}
										if(path==null||"".equals(path)){
										}else{
										if(gridList!=null&&tpAdapter!=null){
										gridList.remove(position);
										tpAdapter.notifyDataSetChanged();
										}
										PublicModuleUtil.setPhotoCount(PublishZoneActivity.this,--count);
										}
									}
									break;
								}
								
							}

							@Override
							public void onDismiss(MultipleActionSheet actionSheet) {
								
							}

							@Override
							public void onCancel(MultipleActionSheet actionSheet)
							{
								
							}
						}).show();
				}
				break;
			case 8:
				Toast.makeText(PublishZoneActivity.this, "暂不支持gif图片", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Applies the same more-than-8 limit as getImage, for buttons in the SelectPicPopupWindow
	 * menu.
	 */
	public View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if (PublicModuleUtil.getPhotoCount(PublishZoneActivity.this) > 8) {
					Toast.makeText(PublishZoneActivity.this,
							PublishZoneActivity.this.getString(R.string.photo_has_selected1),
							Toast.LENGTH_SHORT).show();
					break;
				}
				PhotoInputModule photoInputModule = new PhotoInputModule(PublishZoneActivity.this);
				photoInputModule.takePhotoForUse();
				break;
			case R.id.btn_pick_photo:
				if (PublicModuleUtil.getPhotoCount(PublishZoneActivity.this) > 8) {
					Toast.makeText(PublishZoneActivity.this,
							PublishZoneActivity.this.getString(R.string.photo_has_selected1),
							Toast.LENGTH_SHORT).show();
					break;
				}
				new PhotoInputModule(PublishZoneActivity.this).selectPhotoFromGallery(9, 1);
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher textWatcherbm = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String getContent = editText.getText().toString();
			// Remaining characters are num minus the length; 480 characters display 20. At exactly
			// 500 a toast warns and the cursor moves to the end.
			tv_num.setText(""+(num-getContent.length()) );
			if (getContent.length() == 500) {
				Toast.makeText(PublishZoneActivity.this,"最大长度为500个字符",Toast.LENGTH_LONG).show();
				editText.setSelection(editText.getText().length());
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles only the last decoded bitmap. Drawables still held in gridList are released
		// when the list is cleared below.
		if (photoBmp != null && !photoBmp.isRecycled()) {
			photoBmp.recycle();
			photoBmp = null;
			System.gc();
		}
		PublicModuleUtil.setPhotoCount(this, 0);
		PublicModuleUtil.setPhotoPath(this, "");
		gridList.clear();
		
		// Everything under PhotoProcess.tempPath is deleted recursively when the screen closes.
		File file = new File(PhotoProcess.tempPath);
		if (file.exists()) {
			deleteTempFile(file);
		}
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	/**
	 * Depth-first: a file is deleted directly, and a directory is emptied and then deleted. A null
	 * listFiles result is handled the same as an empty directory.
	 */
	private void deleteTempFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				deleteTempFile(childFiles[i]);
			}
			file.delete();
		}
	}

	private void sendMediaThread() {
		new Thread() {
			@Override
			public void run() {
				// Message 0 makes the main thread hide the keyboard and show the loading dialog
				// before the upload starts, so this post also reaches sendZoneDataRequest from the
				// worker thread.
				handler.sendEmptyMessage(0);
				GenSendTrendsDataRequest();
			}
		}.start();
	}

	private void getFileJoson(String url) {

		Map<String,String> param = new HashMap<>();
		
		// The reward image's server-relative URL is the only parameter sent.
		param.put("URL", url);
		
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(ResponseBean bean) {

				// The raw response must contain the quoted phrase "请求成功" after its first
				// character. A match at index 0, a missing phrase or a null ret ends in the
				// failure message.
				if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
					
					LogUtil.e(TAG,bean);
					
					// The current text goes out as the post content, even when it is empty.
					String content = editText.getText().toString();
					
						CLSID = "10126";
							// The class id sent comes from the "classesID" preference "classID".
							// Without it, the id of the first class in classInfoList is used, and
							// an empty list makes get(0) throw.
							String strCLSID = getSharedPreferences("classesID",MODE_PRIVATE).getString("classID",null);
							if(strCLSID==null){
								strCLSID = classInfoList.get(0).getId();
							}
						
						// The file argument is bean.success with its first and last characters
						// dropped, so a 6-character value sends its middle 4.
						sendZoneDataRequest(content, bean.success.substring(1, bean.success.length()-1), SDSCOPE, strCLSID);
					

				} else {
					handler.sendEmptyMessage(2);
				}
			}

		};
		mHttpFactory.getTrendsDataHelper().asyncGetFileJosonData(mHttpFactory.getPool(), param, listener);
	}
	
	
	private void sendZoneDataRequest(String content,String fileJsons, String sdscope,String clsid) {
		
		// Content, file paths, scope and class id are bundled into the helper that
		// asyncPublishZoneData sends.
		GetPublishZoneDataHelper param = new GetPublishZoneDataHelper(content,fileJsons, sdscope, clsid);
		
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				// A text-only post shows the loading dialog here; the callback then sleeps for one
				// second.
				if("3".equals(trendType)){
				handler.sendEmptyMessage(0);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				


			}

			@Override
			public void onComplete(ResponseBean bean) {

				// The publish button is made clickable again on any reply, whether it succeeds or
				// fails.
				publish.setClickable(true);
				returnMsg = bean.errorMsg;
				// Success needs errorMsg to equal "请求成功" and bean.success to be longer than 5
				// characters. A short success value such as "[1]" still ends in message 2.
				if(returnMsg.equals("请求成功")){
					String success = bean.success;
					LogUtil.e(TAG, "发说说");
					if(bean.success.length()>5 && !bean.success.equals("[]")){
						handler.sendEmptyMessage(1);
						// The unread-post flags are written before the screen closes. Reward mode
						// closes without a result, while a normal post returns result 101 with
						// CLSID.
						isPublish();
						Intent pubIntent = new Intent();
						if (rewardMark == 1)
						{
							if(mLoadingDialog != null && mLoadingDialog.isShowing()){
								mLoadingDialog.dismiss();
							}
							
								finish();
							
						}
						else
						{
							pubIntent.putExtra("CLSID", CLSID);
							PublishZoneActivity.this.setResult(101, pubIntent);
							finish();
						}
						
					}else{
						handler.sendEmptyMessage(2);
					}
				}else{
					handler.sendEmptyMessage(3);
				}
			}
		};

		mHttpFactory.getTrendsDataHelper().asyncPublishZoneData(mHttpFactory.getPool(), param, listener);
	}
	
	
	/**
	 * This runs on the worker thread from sendMediaThread. Photos upload one by one in grid order.
	 * The first empty or null remote path, or an exception, empties the collected list and stops
	 * the loop.
	 */
	public void GenSendTrendsDataRequest(){
		List<String> mListRemotePath = new ArrayList<String>();
		// A grid map that never decoded has no "path", so endsWith throws, and the catch turns
		// that into a failed upload.
		int photoSum = gridList.size();
		
		if(gridList!=null&&photoSum>0){
			for (int i = 0; i < photoSum; i++) {
				String photoPath;
				String remotepath;
				try {
					Map<String,Object> map=gridList.get(i);
					photoPath = (String) map.get("path");
					
					// Gif and other files take the same upload-and-check steps.
					if (photoPath.endsWith(".gif")
							|| photoPath.substring(photoPath.lastIndexOf(".") + 1, photoPath.length())
									.equalsIgnoreCase("gif")) {
						

						remotepath = FileProcess.uploadFile(new File(photoPath),this);
						if(remotepath==null||"".equals(remotepath)){
							mListRemotePath.clear();
							break;
						}else{
							mListRemotePath.add(remotepath);
						}
					}else{
						
						
						remotepath = FileProcess.uploadFile(new File(photoPath),this);
						LogUtil.e(TAG, "photoPath::"+photoPath);
						LogUtil.e(TAG, "elseremotepath:::"+remotepath);

						if(remotepath==null||"".equals(remotepath)){
							mListRemotePath.clear();
							break;
						}else{
							mListRemotePath.add(remotepath);
						}
					}
				} catch (Exception e) {
					mListRemotePath.clear();
					e.printStackTrace();
					break;
				}
				
			}
			// Remote paths are joined with semicolons, so three uploads a, b and c send "a;b;c".
			if(mListRemotePath!=null&&mListRemotePath.size()>0&&!mListRemotePath.get(0).equals("")){
				
				String photoPath="";
				int listSize = mListRemotePath.size();
					if(listSize==1){
						photoPath = mListRemotePath.get(0);
					}else{
						for (int j = 0; j < listSize; j++) {
							if(j==0){
								photoPath = mListRemotePath.get(j);
							}else{
								photoPath = photoPath + ";" + mListRemotePath.get(j);
							}
						}
					}
					String content = editText.getText().toString();

					// A photo-only post is sent with the content "#分享图片#" in place of empty text.
					if (TextUtils.isEmpty(content)) {
						content = "#分享图片#";
					}
					sendZoneDataRequest(content,photoPath,SDSCOPE,CLSID);
			}else{
				// On failure the button is re-enabled here, because sendZoneDataRequest, which
				// would otherwise re-enable it, is never called.
				publish.setClickable(true);
				handler.sendEmptyMessage(2);
			}
		}
	}

	private void isPublish() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("ispublish", true);
		// A public or private post ("0" or "2") also sets frizone and one flag per class id, each
		// keyed by that id, all in the moment_data preferences.
		if("0".equals(SDSCOPE)||"2".equals(SDSCOPE)){//判断是所有可见，还是私密
			editor.putBoolean("frizone", true);//存还未查看朋友圈动态的key值
			if(clsList!=null&&clsList.size()>0){
				for (int i = 0; i < clsList.size(); i++) {
					editor.putBoolean(clsList.get(i).getId(), true);
				}
			}
		}
		// commit writes synchronously, so the flags are stored before finish runs.
		editor.commit();
	}
}
