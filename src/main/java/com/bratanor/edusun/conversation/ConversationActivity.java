/*
 * Runs one chat, with a user or a group, from the intent extras. readConversation fixes the
 * target, initView wires the input bar, face pager and plus panel, and initChat builds the list,
 * the adapter and the ChatMsgService, ChatMsgHandler and ChatMsgReceiver that share them. Every
 * send builds a ChatInfo with newChatInfo and hands it to the service along with the handler;
 * media comes back through onActivityResult and is routed to the matching send method. Unread
 * counts in MsgCache are cleared on resume and on pause, and the screen closes itself when the
 * user leaves the group.
 */
package com.bratanor.edusun.conversation;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.ChatMsgAdapter;
import com.bratanor.adapter.FaceAdapter;
import com.bratanor.data.ConstData;
import com.bratanor.data.MsgCache;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.interaction.group.GroupListActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.servicesImpl.ChatMsgHandler;
import com.bratanor.servicesImpl.ChatMsgReceiver;
import com.bratanor.servicesImpl.ChatMsgService;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.LogUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.StringUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.util.VoiceProcess;
import com.bratanor.widget.XChatListView;
import com.bratanor.xml.bean.ChatInfo;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面：单聊（"person" 2，"info" 为对方UserInfo）或群聊（"person" 1，"group" 为GroupInfo）。
 * 发送文字、表情、图片、拍照、语音、位置、涂鸦、文件和小视频，显示本地记录和新收到的消息。
 * "forwardType"/"forwardContent" 带有转发内容时，打开后即发送。
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ConversationActivity.class.getSimpleName();

	/**
	 * Read by sendForward on creation and written by forwardTo when forwarding to another
	 * conversation.
	 */
	public static final String EXTRA_FORWARD_TYPE = "forwardType";
	public static final String EXTRA_FORWARD_CONTENT = "forwardContent";

	/** "+"面板中的功能 */
	private static final int PLUS_PHOTO = 0;
	private static final int PLUS_CAMERA = 1;
	private static final int PLUS_LOCATION = 2;
	private static final int PLUS_PAINT = 3;
	private static final int PLUS_FILE = 4;
	private static final int PLUS_VIDEO = 5;

	/**
	 * Result codes 1 and 11 returned under this request are handled by onGroupInfoResult.
	 */
	private static final int REQUEST_GROUP_INFO = 1;
	/**
	 * The most pictures the gallery lets the user pick at once.
	 */
	private static final int MAX_PHOTO_COUNT = 9;

	/** 1 群聊，2 单聊 */
	private int mPerson;
	/**
	 * Group id or user id; also the key for unread counts, the chat background and the forwarding
	 * check.
	 */
	private String mId;
	private GroupInfo mGroup;
	private UserInfo mUser;
	/**
	 * Template for this conversation with media type 0, shared with the local database load and
	 * the receiver.
	 */
	private ChatInfo mChatInfo;

	private XChatListView mListView;
	private View mLoadMore;
	private ChatMsgAdapter mAdapter;
	private ChatMsgService mChatMsgService;
	private ChatMsgHandler mHandler;
	private ChatMsgReceiver mReceiver;
	private VoiceProcess mVoiceProcess;
	private ImageLoader mHeadLoader;
	private ImageLoader mPictureLoader;

	private TextView mTitle;
	private ImageView mBackground;
	private EditText mInput;
	private Button mSend;
	private Button mPlus;
	private Button mVoiceSwitch;
	private Button mRecord;
	private ViewPager mFacePager;
	private GridView mPlusGrid;
	private List<Map<String, Object>> mPlusList;

	/**
	 * Non-null only while a voice note is being recorded; stopVoice relies on this to ignore stray
	 * releases.
	 */
	private MediaRecorder mRecorder;
	private File mVoiceFile;
	private long mRecordStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_activity);

		// Finishing before initView means no receiver or bus registration exists, which onDestroy
		// detects through mReceiver.
		if (!readConversation(getIntent())) {
			Toast.makeText(this, R.string.chat_no_target, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initView();
		initChat();
		// Registered for GroupEvent, which is delivered to onEventMainThread.
		EventBus.getDefault().register(this);

		// Offset 0 loads the first page of stored messages; loadEarlier passes larger offsets.
		mChatMsgService.getDataFromLocalDB(this, 0, mChatInfo, mHandler);
		// Forward content is sent only on first creation, so a screen recreated from saved state
		// does not send it twice.
		if (savedInstanceState == null) {
			sendForward(getIntent());
		}
	}

	/**
	 * 读出会话对象，没有对象时返回false
	 */
	private boolean readConversation(Intent intent) {
		mPerson = intent.getIntExtra("person", 2);
		// Any value other than 1 is treated as a single chat and stored as 2; for example, person
		// 0 becomes 2.
		if (mPerson == 1) {
			mGroup = (GroupInfo) intent.getSerializableExtra("group");
			if (mGroup == null || StringUtil.isEmpty(mGroup.getId())) {
				return false;
			}
			mId = mGroup.getId();
		} else {
			mPerson = 2;
			mUser = (UserInfo) intent.getSerializableExtra("info");
			if (mUser == null || StringUtil.isEmpty(mUser.getId())) {
				return false;
			}
			mId = mUser.getId();
		}
		// Built only after mPerson and mId are set, since newChatInfo reads both.
		mChatInfo = newChatInfo(0);
		return true;
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.conver_title);
		mTitle.setText(getConversationName());
		mBackground = (ImageView) findViewById(R.id.conver_bg);
		findViewById(R.id.conver_back).setOnClickListener(this);
		View more = findViewById(R.id.conver_more);
		more.setOnClickListener(this);
		// Only the exact string "false" hides the details button; a missing extra shows it.
		if ("false".equals(getIntent().getStringExtra("isShowDetail"))) {
			more.setVisibility(View.GONE);
		}

		mInput = (EditText) findViewById(R.id.conver_input);
		mSend = (Button) findViewById(R.id.conver_send);
		mPlus = (Button) findViewById(R.id.conver_plus);
		mVoiceSwitch = (Button) findViewById(R.id.conver_voice_switch);
		mRecord = (Button) findViewById(R.id.conver_record);
		mFacePager = (ViewPager) findViewById(R.id.conver_face_pager);
		mPlusGrid = (GridView) findViewById(R.id.conver_plus_grid);
		mSend.setOnClickListener(this);
		mPlus.setOnClickListener(this);
		mVoiceSwitch.setOnClickListener(this);
		findViewById(R.id.conver_face).setOnClickListener(this);
		mInput.setOnClickListener(this);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace does not count, so "  " keeps the plus button; any other text swaps
				// it for send.
				boolean hasText = s.toString().trim().length() > 0;
				mSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
				mPlus.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		});
		mRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startVoice();
					break;
				case MotionEvent.ACTION_UP:
					// Releasing inside or below the button sends the note; lifting above its top
					// edge, where y is negative, discards it.
					stopVoice(event.getY() >= 0);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopVoice(false);
					break;
				}
				// Consuming every event keeps the UP arriving after the DOWN.
				return true;
			}
		});

		initFacePager();
		initPlusGrid();
	}

	private void initChat() {
		mListView = (XChatListView) findViewById(R.id.conver_list);
		// 顶部"查看更早的消息"，点击或滑到顶部时加载更早的一页
		mLoadMore = LayoutInflater.from(this).inflate(R.layout.chat_load_more, mListView, false);
		mLoadMore.setOnClickListener(this);
		mListView.addHeaderView(mLoadMore);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Index 0 is the header row, so scrolling that stops at the very top loads the
				// next older page.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
					loadEarlier();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mVoiceProcess = new VoiceProcess(this);
		mHeadLoader = new ImageLoader(this, 6);
		mPictureLoader = new ImageLoader(this, 2);
		mAdapter = new ChatMsgAdapter(this, new ArrayList<ChatInfo>(), mVoiceProcess, mListView, mHeadLoader,
				mPictureLoader);
		mAdapter.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
		mAdapter.setScreenHeight(getResources().getDisplayMetrics().heightPixels);
		mListView.setAdapter(mAdapter);

		// The service, handler and receiver all write into the same list view and adapter; the
		// receiver gets its own empty list.
		mChatMsgService = new ChatMsgService(this, mListView, mAdapter);
		mHandler = new ChatMsgHandler(this, mListView, mAdapter);
		mReceiver = new ChatMsgReceiver(this, mListView, new ArrayList<ChatInfo>(), mAdapter, mChatInfo, mHandler);
		// Download progress, group clear, message clear and the ACTION_SSO_CONVERSTION broadcast
		// all go to mReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstData.ChatTool.ACTION_DOWNLOAD_PROGRESS);
		filter.addAction(ConstData.ChatTool.ACTION_CHAT_CLEAR_GROUP);
		filter.addAction(ConstData.ChatTool.ACTION_SSO_CONVERSTION);
		filter.addAction(ConstData.ChatTool.ACTION_CHAT_CLEAR_MSG);
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 表情面板：两页，每页最后一格为删除
	 */
	private void initFacePager() {
		// Codes are taken in the face map's key order. A tap at position p on page k picks code k
		// * FACE_NUM + p; for example, page 1, cell 3 picks index FACE_NUM + 3.
		final List<String> faceCodes = new ArrayList<String>(EduSunApp.getInstance().getFaceMap().keySet());
		final List<GridView> pages = new ArrayList<GridView>();
		for (int page = 0; page < EduSunApp.FACE_NUM_PAGE; page++) {
			final int pageIndex = page;
			final FaceAdapter faceAdapter = new FaceAdapter(this, page);
			GridView grid = new GridView(this);
			grid.setNumColumns(7);
			grid.setVerticalSpacing(8);
			grid.setAdapter(faceAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last cell of every page is delete: a DOWN and UP pair of DEL key events
					// erases before the cursor, as the keyboard would.
					if (position == faceAdapter.getCount() - 1) {
						mInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						mInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
					} else {
						String code = faceCodes.get(pageIndex * EduSunApp.FACE_NUM + position);
						// The code is converted to a face span and inserted at the cursor rather
						// than appended.
						mInput.getText().insert(mInput.getSelectionStart(),
								ExpressionUtil.convertNormalStringToSpannableString(ConversationActivity.this, code));
					}
				}
			});
			pages.add(grid);
		}
		mFacePager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once above and reused; the pager only attaches and detaches
				// them.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * "+"面板：图片、拍照、位置、涂鸦、文件、小视频
	 */
	private void initPlusGrid() {
		// A new list, so appending file and video never changes the app's shared list.
		mPlusList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> appPlus = EduSunApp.getInstance().getPlusList();
		if (appPlus != null) {
			mPlusList.addAll(appPlus);
		}
		// Appended after the app's entries, so file and video sit right after them.
		Map<String, Object> file = new HashMap<String, Object>();
		file.put("plusIcon", R.drawable.chat_tool_file_selector);
		file.put("plusText", getString(R.string.chat_tool_file));
		mPlusList.add(file);
		Map<String, Object> video = new HashMap<String, Object>();
		video.put("plusIcon", R.drawable.video_conversation_btn);
		video.put("plusText", getString(R.string.chat_tool_video));
		mPlusList.add(video);

		mPlusGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPlusList.size();
			}

			@Override
			public Object getItem(int position) {
				return mPlusList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(ConversationActivity.this).inflate(R.layout.chat_plus_item, parent,
							false);
				}
				// Items hold a drawable id under "plusIcon" and text under "plusText"; the casts
				// below depend on that.
				Map<String, Object> item = mPlusList.get(position);
				((ImageView) convertView.findViewById(R.id.chat_plus_icon)).setImageResource((Integer) item.get("plusIcon"));
				((TextView) convertView.findViewById(R.id.chat_plus_text)).setText((String) item.get("plusText"));
				return convertView;
			}
		});
		mPlusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPlusItem(position);
			}
		});
	}

	private void onPlusItem(int position) {
		// The panel is hidden before any other screen opens.
		mPlusGrid.setVisibility(View.GONE);
		// The cases match grid positions, so the app list must hold exactly photo, camera,
		// location and paint, in that order, for file and video to land at 4 and 5.
		switch (position) {
		case PLUS_PHOTO:
			UIHelper.showGallery(this, MAX_PHOTO_COUNT, ConstData.ChatTool.HANDLER_REQUEST_CODE_GALLERY);
			break;
		case PLUS_CAMERA:
			// Its result is handled under HANDLER_REQUEST_CODE_PREVIEW in onActivityResult.
			UIHelper.showCamera(this);
			break;
		case PLUS_LOCATION:
			UIHelper.showLocation(this, 1, ConstData.ChatTool.HANDLER_REQUEST_CODE_LOCATION);
			break;
		case PLUS_PAINT:
			UIHelper.showWhiteBoard(this, ConstData.ChatTool.HANDLER_REQUEST_CODE_WHITEBOARD);
			break;
		case PLUS_FILE:
			UIHelper.showFile(this, ConstData.ChatTool.HANDLER_REQUEST_CODE_FILE);
			break;
		case PLUS_VIDEO:
			UIHelper.showVideo(this, ConstData.ChatTool.HANDLER_REQUEST_CODE_VIDEO);
			break;
		}
	}

	private String getConversationName() {
		if (mPerson == 1) {
			return mGroup.getName();
		}
		// A remark, when set, is shown instead of the real name.
		if (!StringUtil.isEmpty(mUser.getRemark())) {
			return mUser.getRemark();
		}
		return mUser.getRealName();
	}

	/**
	 * 本会话的一条待发消息
	 */
	private ChatInfo newChatInfo(int mediaType) {
		ChatInfo info = new ChatInfo();
		info.setMsgType(mPerson);
		// Groups use opt "2" and the group id field; single chats use opt "1" and the receiver id
		// field. msgType carries the same 1 or 2 as mPerson.
		if (mPerson == 1) {
			info.setOptStr("2");
			info.setGidsStr(mId);
		} else {
			info.setOptStr("1");
			info.setRidsStr(mId);
		}
		info.setUserId(StaticData.getInstance().getUserID());
		info.setMediaType(mediaType);
		return info;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 打开会话即为已读
		MsgCache.addCount(this, mId, 0);
		// Broadcast after the count is cleared, so listeners read the new value.
		sendBroadcast(new Intent(ConstData.ChatTool.ACTION_CHAT_NUM));
		// Reloaded on every resume, so a background changed on another screen shows on return.
		loadBackground();
	}

	@Override
	protected void onPause() {
		// Clearing again on leave drops any count added while the chat was open.
		MsgCache.addCount(this, mId, 0);
		sendBroadcast(new Intent(ConstData.ChatTool.ACTION_CHAT_NUM));
		if (mVoiceProcess != null) {
			// Stops any voice playback when the screen leaves the foreground.
			mVoiceProcess.stopPublicModuleVoice();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// mReceiver is set only when onCreate got past readConversation, and the bus registration
		// follows it, so both are undone together.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			EventBus.getDefault().unregister(this);
		}
		// A recording still running is stopped and its file deleted.
		stopVoice(false);
		if (mVoiceProcess != null) {
			mVoiceProcess.releaseRecord();
		}
		if (mHeadLoader != null) {
			mHeadLoader.clearCache();
		}
		if (mPictureLoader != null) {
			mPictureLoader.clearCache();
		}
		super.onDestroy();
	}

	/**
	 * 聊天背景：本会话的，没有时用默认的（"0"）
	 */
	private void loadBackground() {
		String bg = DbUtil.getInstance().getBg(mId);
		if (StringUtil.isEmpty(bg)) {
			// "0" holds the default background, used by every conversation without its own.
			bg = DbUtil.getInstance().getBg("0");
		}
		Bitmap bitmap = null;
		if (!StringUtil.isEmpty(bg) && FileUtils.checkFilePathExists(bg)) {
			bitmap = PhotoProcess.getSmallPhoto(bg, getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
		}
		// A null bitmap clears the view when no usable file exists.
		mBackground.setImageBitmap(bitmap);
	}

	private void loadEarlier() {
		// The adapter count is used as the offset, so with 20 messages loaded the next query
		// starts after them.
		mChatMsgService.getDataFromLocalDB(this, mAdapter.getCount(), mChatInfo, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conver_back:
			finish();
			break;
		case R.id.conver_more:
			if (mPerson == 1) {
				// Prefers the stored group and falls back to the intent's copy when the group is
				// not in the database.
				UIHelper.showGroupInfo(this, DbUtil.getInstance().getGroupInfoById(mId) != null
						? DbUtil.getInstance().getGroupInfoById(mId) : mGroup);
			} else {
				startActivity(new Intent(this, ChatMoreActivity.class).putExtra("info", mUser));
			}
			break;
		case R.id.conver_load_more:
			loadEarlier();
			break;
		case R.id.conver_send:
			sendText();
			break;
		case R.id.conver_face:
			hideKeyboard();
			mPlusGrid.setVisibility(View.GONE);
			// Toggles the faces, closes the plus panel and returns to text input, since faces go
			// into the text.
			mFacePager.setVisibility(mFacePager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			switchToText();
			break;
		case R.id.conver_plus:
			hideKeyboard();
			mFacePager.setVisibility(View.GONE);
			mPlusGrid.setVisibility(mPlusGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.conver_voice_switch:
			// Toggles between the hold-to-talk button and the text field; entering voice mode
			// closes the keyboard and both panels.
			if (mRecord.getVisibility() == View.VISIBLE) {
				switchToText();
			} else {
				hideKeyboard();
				mFacePager.setVisibility(View.GONE);
				mPlusGrid.setVisibility(View.GONE);
				mInput.setVisibility(View.GONE);
				mRecord.setVisibility(View.VISIBLE);
				mVoiceSwitch.setText(R.string.chat_keyboard);
			}
			break;
		case R.id.conver_input:
			mFacePager.setVisibility(View.GONE);
			mPlusGrid.setVisibility(View.GONE);
			break;
		}
	}

	private void switchToText() {
		mRecord.setVisibility(View.GONE);
		mInput.setVisibility(View.VISIBLE);
		mVoiceSwitch.setText(R.string.chat_voice);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		}
	}

	/************************************* SEND ******************************************/

	private void sendText() {
		String content = mInput.getText().toString();
		// Blank text is ignored, but text with content is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		ChatInfo info = newChatInfo(ConstData.ChatTool.CHAT_TEXT_MSG);
		info.setContent(content);
		mChatMsgService.sendTextMsg(info, false, mHandler);
		// Clearing the field fires afterTextChanged, which brings back the plus button.
		mInput.setText("");
	}

	private void sendLocation(String location) {
		ChatInfo info = newChatInfo(ConstData.ChatTool.CHAT_LOCATION_MSG);
		info.setContent(location);
		mChatMsgService.sendTextMsg(info, true, mHandler);
	}

	/**
	 * 发送图片：先压缩（宽高不超过1000）存到图片目录
	 */
	private void sendPicture(String path) {
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(this, R.string.select_file_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Bitmap bitmap = PhotoProcess.revitionImage(path);
			String name = "IMG_" + System.currentTimeMillis() + ".jpg";
			// A failed save keeps the original file, and an exception also falls through to
			// sending the original.
			if (PhotoProcess.savePhotoToLocal(bitmap, PhotoProcess.FILE_PATH, name)) {
				file = new File(PhotoProcess.FILE_PATH, name);
			}
			if (bitmap != null) {
				// The compressed bitmap is freed once it is written.
				bitmap.recycle();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "压缩图片失败，发送原图", e);
		}
		mChatMsgService.sendFileMsg(file, newChatInfo(ConstData.ChatTool.CHAT_IMG_MSG), mHandler);
	}

	/**
	 * 发送文件（4）或小视频（6）
	 */
	private void sendFile(String path, int mediaType) {
		// A null path from the result intent is reported like a missing file.
		File file = path == null ? null : new File(path);
		if (file == null || !file.exists()) {
			Toast.makeText(this, R.string.select_file_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		mChatMsgService.sendFileMsg(file, newChatInfo(mediaType), mHandler);
	}

	/**
	 * 按住说话：录音到语音目录
	 */
	private void startVoice() {
		try {
			File dir = new File(VoiceProcess.FILE_PATH);
			dir.mkdirs();
			// One AMR file per press, named by the time, under VoiceProcess.FILE_PATH.
			mVoiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// RECORDER_TIME_MAXTIME is in seconds; the recorder takes milliseconds.
			mRecorder.setMaxDuration(ConstData.ChatTool.RECORDER_TIME_MAXTIME * 1000);
			mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			// The start time is taken only after start succeeds; stopVoice measures the note's
			// length from it.
			mRecordStart = System.currentTimeMillis();
			mRecord.setText(R.string.chat_record_release);
		} catch (Exception e) {
			LogUtil.e(TAG, "录音失败", e);
			Toast.makeText(this, R.string.chat_record_fail, Toast.LENGTH_SHORT).show();
			// Leaving mRecorder null makes the matching release a no-op.
			releaseRecorder();
		}
	}

	/**
	 * 松开结束录音，send为true且时长够时发送
	 */
	private void stopVoice(boolean send) {
		if (mRecorder == null) {
			return;
		}
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		releaseRecorder();
		mRecord.setText(R.string.chat_record_press);
		// Whole seconds, rounded down: a 1900 ms press counts as 1.
		int seconds = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
		if (!send) {
			mVoiceFile.delete();
		} else if (!ok || seconds < ConstData.ChatTool.RECORDER_TIME_MINTIME) {
			// A failed stop is treated like a note that is too short, so the file is dropped with
			// the same message.
			mVoiceFile.delete();
			Toast.makeText(this, R.string.chat_record_short, Toast.LENGTH_SHORT).show();
		} else {
			ChatInfo info = newChatInfo(ConstData.ChatTool.CHAT_VOICE_MSG);
			info.setVoiceLen(seconds);
			mChatMsgService.sendFileMsg(mVoiceFile, info, mHandler);
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 发送转发来的内容：0 文字，1 图片，4 文件，6 视频（内容为本地路径）
	 */
	private void sendForward(Intent intent) {
		String content = intent.getStringExtra(EXTRA_FORWARD_CONTENT);
		if (StringUtil.isEmpty(content)) {
			return;
		}
		int type = intent.getIntExtra(EXTRA_FORWARD_TYPE, 0);
		Bundle bundle = new Bundle();
		// The forward type becomes both the media type and the message code; the handler receives
		// the ChatInfo and the content in the bundle.
		bundle.putParcelable("chatInfo", newChatInfo(type));
		bundle.putString("forwardContent", content);
		Message msg = mHandler.obtainMessage(type);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/************************************* RESULT ******************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_GALLERY:
			if (resultCode == RESULT_OK && data != null) {
				// Each picked path is sent as its own picture message.
				List<String> paths = data.getStringArrayListExtra("path");
				if (paths != null) {
					for (String path : paths) {
						sendPicture(path);
					}
				}
			}
			break;
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_PREVIEW: // 拍照
			if (resultCode == RESULT_OK) {
				// The photo path is read from PublicModuleUtil and previewed before sending.
				String path = PublicModuleUtil.getPhotoPath(this);
				if (!StringUtil.isEmpty(path)) {
					UIHelper.showGalleryPreview(this, 1, path, ConstData.ChatTool.HANDLER_REQUEST_CODE_PREVIEW_SEND);
				}
			}
			// Cleared whatever the result, since ChooseBgActivity uses the same shared path.
			PublicModuleUtil.setPhotoPath(this, "");
			break;
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_PREVIEW_SEND:
			// ChatPhotoPreviewActivity always returns code 2, so type 0 is what marks a cancel or
			// a failed decode.
			if (resultCode == ChatPhotoPreviewActivity.RESULT_PREVIEW && data != null && data.getIntExtra("type", 0) != 0) {
				sendPicture(data.getStringExtra("path"));
			}
			break;
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_LOCATION:
			if (resultCode == RESULT_OK && data != null && !StringUtil.isEmpty(data.getStringExtra("location"))) {
				sendLocation(data.getStringExtra("location"));
			}
			break;
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_WHITEBOARD:
			if (resultCode == RESULT_OK && data != null && !StringUtil.isEmpty(data.getStringExtra("path"))) {
				sendPicture(data.getStringExtra("path"));
			}
			break;
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_FILE:
			if (resultCode == RESULT_OK && data != null) {
				sendFile(data.getStringExtra("path"), ConstData.ChatTool.CHAT_FILE_MSG);
			}
			break;
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_VIDEO:
			// Only the video screen's own result code carries a path.
			if (resultCode == ConverMsgVedioActivity.RESULT_VIDEO && data != null) {
				sendFile(data.getStringExtra("videoPath"), ConstData.ChatTool.CHAT_VIDEO_MSG);
			}
			break;
		case ConstData.ChatTool.HANDLER_REQUEST_CODE_FORWORD:
			if (resultCode == RESULT_OK && data != null) {
				forwardTo(data);
			}
			break;
		case REQUEST_GROUP_INFO:
			onGroupInfoResult(resultCode, data);
			break;
		}
	}

	/**
	 * 转发：对象是本会话时在此发送，否则打开对象的会话发送
	 */
	private void forwardTo(Intent data) {
		Intent intent = new Intent(this, ConversationActivity.class);
		String targetId;
		// infotype 1 means a group target; any other value reads a user.
		if (data.getIntExtra("infotype", 0) == 1) {
			GroupInfo group = (GroupInfo) data.getSerializableExtra(GroupListActivity.EXTRA_FORWARD_GROUP_INFO);
			if (group == null) {
				return;
			}
			targetId = group.getId();
			intent.putExtra("person", 1).putExtra("group", group);
		} else {
			UserInfo user = (UserInfo) data.getSerializableExtra("userInfo");
			if (user == null) {
				return;
			}
			targetId = user.getId();
			intent.putExtra("person", 2).putExtra("info", user);
		}
		intent.putExtra(EXTRA_FORWARD_TYPE, data.getIntExtra("type", 0));
		intent.putExtra(EXTRA_FORWARD_CONTENT, data.getStringExtra("forwardContent"));
		// A forward is sent here only when both the id and the kind match. For example, a user
		// whose id equals this group's id still opens a new chat.
		if (targetId != null && targetId.equals(mId)
				&& (data.getIntExtra("infotype", 0) == 1) == (mPerson == 1)) {
			sendForward(intent);
		} else {
			startActivity(intent);
		}
	}

	private void onGroupInfoResult(int resultCode, Intent data) {
		// Code 1 carries a renamed group; code 11 carries a member to chat with, after which this
		// screen closes.
		if (resultCode == 1 && data != null && data.getSerializableExtra("group") != null) {
			// 群名修改
			mGroup = (GroupInfo) data.getSerializableExtra("group");
			mTitle.setText(mGroup.getName());
		} else if (resultCode == 11 && data != null && data.getSerializableExtra("userInfo") != null) {
			// 从群成员进入单聊
			UIHelper.showUserConversation(this, (UserInfo) data.getSerializableExtra("userInfo"));
			finish();
		}
	}

	/**
	 * 退出或被踢出本群时关闭
	 */
	public void onEventMainThread(GroupEvent event) {
		// Only a leave event for this exact group closes a group chat; single chats ignore it.
		if (mPerson == 1 && event.getType() == GroupEvent.Type.leave && event.getGroupInfo() != null
				&& mId.equals(event.getGroupInfo().getId())) {
			finish();
		}
	}
}
