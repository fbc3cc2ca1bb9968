/*
 * Handles taps and long presses on one chat row: resending failed messages, opening the sender's
 * profile, previewing pictures, showing locations, playing voice, opening or downloading files and
 * videos, and pausing or resuming transfers. A long press resolves the row's ChatInfo from the
 * adapter at the stored position and builds a PopupWindow whose items use this same listener, so
 * their clicks re-enter onClick and are handled by its second switch on menu ids. That popup is
 * then dismissed. Resend dialogs call back into onConfirmOkClick or onSelectedClick, which read
 * the mChatInfo cached by the click that opened them. Deleting a row removes it from the adapter
 * and then refreshes the conversation-list entry through database reads and broadcasts.
 */
package com.bratanor.edusun.conversation;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.ChatMsgAdapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.file.FileInfo;
import com.bratanor.edusun.file.FileLoad;
import com.bratanor.edusun.file.IntentBuilder;
import com.bratanor.edusun.friendlist.httpclient.GetCollectDataHelper;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.servicesImpl.ChatMsgHandler;
import com.bratanor.servicesImpl.ChatMsgService;
import com.bratanor.util.FileCache;
import com.bratanor.util.FileUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.util.VoiceProcess;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.SingleActionSheet;
import com.bratanor.widget.XChatListView;
import com.bratanor.xml.bean.ChatInfo;
import com.bratanor.xml.bean.MessageInfo;
import com.bratanor.xml.bean.UserInfo;

import java.io.File;

/**
 * One instance is bound to one list row; the row index is fixed at construction and each click
 * looks the row's data up again through it.
 */
public class ConverMsgListener implements View.OnClickListener, View.OnLongClickListener,
		SingleActionSheet.ActionSheetSelected, ConfirmDialog.ConfirmOkListener, View.OnCreateContextMenuListener {
	/**
	 * Filled per media type in onClick just before the resend action sheet is shown; the content
	 * text becomes the sheet's single action.
	 */
	private String title = null, content = null;
	/**
	 * Only the voice constructor sets voicePath and voiceImage; they are passed on unchanged when
	 * the voice bubble is tapped.
	 */
	private String voicePath = null;
	private VoiceProcess mVoiceProcess;
	private Context mContext;
	/**
	 * Cached by the most recent onClick or onLongClick; the dialog callbacks and
	 * onCreateContextMenu read it later without looking it up again.
	 */
	private ChatInfo mChatInfo;
	private ChatMsgAdapter mChatMsgAdapter;
	private ImageView voiceImage;
	/**
	 * Adapter index of the row; a value below zero skips the lookup, so mChatInfo keeps its
	 * earlier value, which is null before any lookup, and onClick then returns early.
	 */
	private int position;
	private ChatMsgService mChatMsgService;
	// 消息处理handler
	private ChatMsgHandler mChatMsgHandler;
	/**
	 * Created by onLongClick and dismissed at the end of every onClick, so choosing any menu item
	 * closes it.
	 */
	private PopupWindow popupWindow;
	private XChatListView mChatListView;
	/**
	 * Wires the voice player and its image view; this constructor sets no chat service or message
	 * handler.
	 */
	public ConverMsgListener(Context context, ChatMsgAdapter mAdapter, VoiceProcess voicePro,
			ImageView view, String voicePath, int position) {		
		this.mContext = context;
		this.mChatMsgAdapter = mAdapter;
		this.mVoiceProcess = voicePro;
		this.voiceImage = view;
		this.voicePath = voicePath;
		this.position = position;
	}

	public ConverMsgListener(Context context, ChatMsgService bs,
			ChatMsgAdapter bAdapter, int position) {
		this.mContext = context;
		this.mChatMsgService = bs;
		this.mChatMsgAdapter = bAdapter;
		// mChatListView has not been assigned by this constructor, so the handler is built with a
		// null list view and only the adapter to work with.
		this.mChatMsgHandler = new ChatMsgHandler(context,mChatListView,bAdapter);
		this.position = position;
	}
	
	public ConverMsgListener(Context context, ChatMsgService bs,
			ChatMsgAdapter bAdapter,XChatListView myListView, int position) {
		this.mContext = context;
		this.mChatMsgService = bs;
		this.mChatMsgAdapter = bAdapter;
		this.mChatListView = myListView;
		// The handler receives the list view and adapter so that resend results can update the
		// displayed list.
		this.mChatMsgHandler = new ChatMsgHandler(context,myListView,bAdapter);
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		try {
			// Reading the item again on each click keeps mChatInfo in step with the adapter's
			// current data for this row.
			if (position > -1) {
				mChatInfo = mChatMsgAdapter.getItem(position);
			}
			
			if (mChatInfo == null) {
				return;
			}
			// Only a row with send type 0 offers a resend from the failure icon; other rows fall
			// through to the view-id branches below.
			if (mChatInfo.getSendType() == 0
					&& (v.getId() == R.id.chat_item_iv_fail)) {
				// Picture, voice, file and video messages (types 1, 2, 4, 6) use an action sheet
				// that leads to onSelectedClick and a file resend; any other type uses the confirm
				// dialog, whose onConfirmOkClick resends only types 0 and 3.
				if (mChatInfo.getMediaType() == 1) {
					title = "图片发送失败，恢复发送该图片?";
					content = "恢复发送";
				} else if (mChatInfo.getMediaType() == 2) {
					title = "语音发送失败，重新发送该条语音?";
					content = "重新发送";
				} else if (mChatInfo.getMediaType() == 4) {
					title = "文件发送失败，恢复发送该文件?";
					content = "恢复发送";
				} else if (mChatInfo.getMediaType() == 6) {//发送短视频
					title = "视频发送失败，恢复发送该视频?";
					content = "恢复发送";
				} else {
					new ConfirmDialog(mContext)
							.setTitle("重新发送")
							.setContent("消息发送失败，重新发送该条消息?")
							.setConfirm_cancel("取消")
							.setConfirm_ok("确定")
							.setCancelables(false)
							.setCancelListener(null)
							.setOkListener(this).show();
					// Returning here keeps the action sheet below from also opening, since title
					// and content were not set for this type.
					return;
				}
				new SingleActionSheet(mContext)
						.setTitle(title)
						.setContent(content)
						.setCancel("取消")
						.setActionSheetCancel(null)
						.setActionSheetSelected(this)
						.show();
			} else if (v.getId() == R.id.chat_item_iv_head
					&& mChatInfo.getSendType() == 1) {
				Intent intent = new Intent(mContext, DetailActivity.class);
				// Message type 2 opens the profile with type 4 and type 1 with type 5; any other
				// message type sends no type extra.
				if (mChatInfo.getMsgType()==2) {
					intent.putExtra("type", 4);
				}else if (mChatInfo.getMsgType()==1) {
					intent.putExtra("type", 5);
				}
				intent.putExtra("userId", mChatInfo.getUserId());
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.chat_item_iv_pic) {// 显示图片
				// A remote URL is preferred over the local path; urlOrPath tells the preview which
				// kind it got: "1" for a URL, "0" for a path. The preview is given a one-element
				// array starting at index 0.
				String path = "";
				String urlOrPath = "0";
				if (!StringUtil.isEmpty(mChatInfo.getPictureUrl())) {
					path = mChatInfo.getPictureUrl();
					urlOrPath = "1";
				}else{
					path =  mChatInfo.getPicturePath();
					urlOrPath = "0";
				}
				UIHelper.showImagePagerPreview(mContext, new String[] { path },
							0, urlOrPath, position);
			} else if (v.getId() == R.id.chat_item_layout_loc_content) {// 点击位置
				UIHelper.showMap(mContext,
						2,
						mChatInfo.getContent());
			} else if (v.getId() == R.id.chat_item_layout_voice_content) {// 点击语音
				// Relies on voicePath and voiceImage from the voice constructor.
				mVoiceProcess.playRecordVoice(voicePath, voiceImage,
						mChatInfo.getSendType(), position);
			} else if (v.getId() == R.id.chat_item_layout_file_content) {// 点击文件
				FileInfo mFileInfo = mChatInfo.getFInfo();
				if (mFileInfo == null) {
					return;
				}
				try {
					// An existing local file is opened directly; otherwise a URL starts a
					// download; with neither, the user is told the file is lost.
					if (!StringUtil.isEmpty(mFileInfo.getPath())
							&& FileUtils.checkFilePathExists(mFileInfo
									.getPath())) {
						IntentBuilder.viewFile(mContext, mFileInfo.getPath(),
								position);
					} else if (!StringUtil.isEmpty(mFileInfo.getUrl())) {
						FileLoad.downloadFile((Activity) mContext,
								mFileInfo.getUrl(), mFileInfo.getName(),
								mFileInfo.getSize(), mChatInfo.getMsgId());
						// Status 2 is set in memory and stored in the database before the adapter
						// refresh, so the redrawn row already shows the transfer state.
						mChatInfo
								.setSendStatus(2);
						mChatMsgService.updateDbPrg(
								mChatInfo.getMsgId(),
								2);
						mChatMsgAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.makeText(mContext, "文件已丢失!", false).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (v.getId() == R.id.chat_item_iv_video_icon) {// 点击视频
				// Videos follow the same open, download or lost rule as files.
				FileInfo mFileInfo = mChatInfo.getFInfo();				
				if (mFileInfo == null) {
					return;
				}
				try {
					if (!StringUtil.isEmpty(mFileInfo.getPath())
							&& FileUtils.checkFilePathExists(mFileInfo
									.getPath())) {
						IntentBuilder.viewFile(mContext, mFileInfo.getPath(),
								position);
					} else if (!StringUtil.isEmpty(mFileInfo.getUrl())) {
						FileLoad.downloadFile((Activity) mContext,
								mFileInfo.getUrl(), mFileInfo.getName(),
								mFileInfo.getSize(), mChatInfo.getMsgId());
						mChatInfo
								.setSendStatus(2);
						mChatMsgService.updateDbPrg(
								mChatInfo.getMsgId(),
								2);
						mChatMsgAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.makeText(mContext, "文件已丢失!", false).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (v.getId() == R.id.chat_item_iv_video_stop) {// 点击视频停止按钮
				FileInfo mFileInfo = mChatInfo.getFInfo();				
				if (mFileInfo == null) {
					return;
				}
				try {
					// Both send types pause the transfer for this URL and mark status 3; any other
					// send type changes nothing.
					switch (mChatInfo.getSendType()) {
					case 0:
						FileLoad.pauseDownload(mFileInfo.getUrl());
						mChatInfo.setSendStatus(3);
						mChatMsgService.updateDbPrg(mChatInfo.getMsgId(),3);
						mChatMsgAdapter.notifyDataSetChanged();
						break;
					case 1:
						FileLoad.pauseDownload(mFileInfo.getUrl());
						mChatInfo.setSendStatus(3);
						mChatMsgService.updateDbPrg(mChatInfo.getMsgId(),3);
						mChatMsgAdapter.notifyDataSetChanged();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (v.getId() == R.id.chat_item_iv_video_continue) {// 点击继续按钮
				FileInfo mFileInfo = mChatInfo.getFInfo();				
				if (mFileInfo == null) {
					return;
				}
				try {
					// Resuming restarts the transfer and returns the status to 2, the same value
					// used when a download starts.
					switch (mChatInfo.getSendType()) {
					case 0:
						FileLoad.restartDownload(mFileInfo.getUrl());
						mChatInfo.setSendStatus(2);
						mChatMsgService.updateDbPrg(mChatInfo.getMsgId(),2);					
						mChatMsgAdapter.notifyDataSetChanged();
						break;
					case 1:
						FileLoad.restartDownload(mFileInfo.getUrl());
						mChatInfo.setSendStatus(2);
						mChatMsgService.updateDbPrg(mChatInfo.getMsgId(),2);
						mChatMsgAdapter.notifyDataSetChanged();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Because errors are caught here, the menu switch below still runs after a failed row
			// action.
			e.printStackTrace();
		}

		// Runs on every click; row view ids fall to default, while popup item ids from onLongClick
		// trigger the menu actions.
		switch (v.getId()) {
		case R.id.chatContentCopy:// 复制
			// Copy acts only on text messages (media type 0) and puts the raw content on the
			// clipboard.
			if (mChatInfo.getMediaType() == 0) {
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(mChatInfo.getContent());
			}
			break;
		case R.id.chatContentDelete:// 删除
			if (mChatInfo.getMediaType() == 0) {
				// Each media type asks for confirmation first; on selection the row at this
				// position leaves the adapter and the conversation-list entry is rebuilt. Types 0
				// to 4 and 6 are covered; other types show nothing.
				new SingleActionSheet(mContext)
						.setTitle("删除此消息后，将无法恢复！")
						.setContent("删除")
						.setCancel("取消")
						.setActionSheetCancel(null)
						.setActionSheetSelected(
								new SingleActionSheet.ActionSheetSelected() {
									@Override
									public void onSelectedClick() {
										mChatMsgAdapter
												.removeLastMsg(position);
										updateChatMessageListInfo(mChatInfo);

									}
								}).show();
			} else if (mChatInfo.getMediaType() == 1) {
				new SingleActionSheet(mContext)
						.setTitle("删除此消息后，将无法恢复！")
						.setContent("删除")
						.setCancel("取消")
						.setActionSheetCancel(null)
						.setActionSheetSelected(
								new SingleActionSheet.ActionSheetSelected() {
									@Override
									public void onSelectedClick() {
										mChatMsgAdapter
												.removeLastMsg(position);
										updateChatMessageListInfo(mChatInfo);

									}
								}).show();
			} else if (mChatInfo.getMediaType() == 2 || mChatInfo.getMediaType() == 3) {
				new SingleActionSheet(mContext)
						.setTitle("删除此消息后，将无法恢复！")
						.setContent("删除")
						.setCancel("取消")
						.setActionSheetCancel(null)
						.setActionSheetSelected(
								new SingleActionSheet.ActionSheetSelected() {
									@Override
									public void onSelectedClick() {
										mChatMsgAdapter
												.removeLastMsg(position);
										updateChatMessageListInfo(mChatInfo);
									}
								}).show();
			} else if (mChatInfo.getMediaType() == 4) {
				new SingleActionSheet(mContext)
						.setTitle("删除此文件后，将无法恢复！")
						.setContent("删除")
						.setCancel("取消")
						.setActionSheetCancel(null)
						.setActionSheetSelected(
								new SingleActionSheet.ActionSheetSelected() {
									@Override
									public void onSelectedClick() {
										mChatMsgAdapter.removeLastMsg(position);
										updateChatMessageListInfo(mChatInfo);
									}
								}).show();
			} else if (mChatInfo.getMediaType() == 6) {
				new SingleActionSheet(mContext)
						.setTitle("删除此视频后，将无法恢复！")
						.setContent("删除")
						.setCancel("取消")
						.setActionSheetCancel(null)
						.setActionSheetSelected(
								new SingleActionSheet.ActionSheetSelected() {
									@Override
									public void onSelectedClick() {
										mChatMsgAdapter.removeLastMsg(position);
										updateChatMessageListInfo(mChatInfo);
									}
								}).show();
			}
			break;
		case R.id.chatContentFavorite:// 收藏
			// Favoriting needs the sender's stored user record; without it nothing is sent.
			UserInfo user = DbUtil.getInstance().getUserInfoById(mChatInfo.getUserId());
			if (user != null) {
				// 获取用户头像URL
				String head = null;
				// 图片URL
				String content = null;
				// 去掉文件服务器地址前缀，只保留相对路径
				if(!StringUtil.isEmpty(user.getHeadUrl())){
					// The prefix built from the file server IP and port is removed, so a URL of
					// that prefix followed by /a/b.jpg becomes /a/b.jpg, a relative path.
					head = user.getHeadUrl().replace("http://"+  StaticData.getInstance().GetFileServerIP()+":"+ StaticData.getInstance().getFSPT(), "");
				}
				if(!StringUtil.isEmpty(mChatInfo.getPictureUrl())){
					content = mChatInfo.getPictureUrl().replace("http://"+ StaticData.getInstance().GetFileServerIP()+":"+ StaticData.getInstance().getFSPT(), "");
				}
				// 收藏
				if (mChatInfo.getMediaType() == 0) {// 文字
					// Source is "3" in both cases; content type "0" sends the text, "1" sends the
					// stripped picture URL. Other media types are not favorited.
					favorite("3", mChatInfo.getName(), head, mChatInfo.getContent(), "0");
				} else if (mChatInfo.getMediaType() == 1) {// 图片
					favorite("3", mChatInfo.getName(), head, content, "1");
				}
			}
			break;
		case R.id.chatContentForward:// 转发
			if (mChatInfo.getMediaType() == 0) {
				UIHelper.showForwardMsg(mContext, mChatInfo.getName(),
						mChatInfo.getContent(), 0);
			} else if (mChatInfo.getMediaType() == 1) {
				// A forwarded picture uses the local file if it exists, otherwise the cached
				// thumbnail.
				String imagePath = "";
				if (!StringUtil.isEmpty(mChatInfo.getPicturePath())
						&& FileUtils.checkFilePathExists(mChatInfo
								.getPicturePath())) {
					imagePath = mChatInfo.getPicturePath();
				} else {
					// The cache key repeats the thumbnail width: a 1080-pixel screen gives 1030,
					// so w is 515 and the key is the URL followed by _515_515.jpg.
					int screenWidth = ((Activity) mContext).getWindowManager()
							.getDefaultDisplay().getWidth() - 50;
					int w = screenWidth / 2;
					FileCache fc = new FileCache(mContext, 2);
					File f = fc.getFile(mChatInfo.getPictureUrl() + "_" + w
							+ "_" + w + ".jpg");
					if (FileUtils.checkFilePathExists(f.getAbsolutePath())) {
						imagePath = f.getAbsolutePath();
					} else {
						// With no cached copy the method returns here, before the popup dismissal
						// at the end.
						return;
					}
				}
				UIHelper.showForwardMsg(mContext, mChatInfo.getName(),
						imagePath, 1);
			} else if (mChatInfo.getMediaType() == 4) {
				// Files and videos are forwarded by the local path held in their FileInfo.
				UIHelper.showForwardMsg(mContext, mChatInfo.getName(),
						mChatInfo.getFInfo().getPath(), 4);
			} else if (mChatInfo.getMediaType() == 6) {//转发短视频
				UIHelper.showForwardMsg(mContext, mChatInfo.getName(),
						mChatInfo.getFInfo().getPath(), 6);
			}
			break;
		default:
			break;
		}

		// Null unless a long press has built a popup; after a plain row tap with an earlier popup,
		// that popup is dismissed as well.
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	@Override
	public void onSelectedClick() {
		try {
			mChatMsgService.reSendFileMsg(mChatInfo, mChatMsgHandler);
			mChatMsgAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.makeText(mContext, "发送中出现错误!", false).show();
		}
	}

	@Override
	public void onConfirmOkClick() {
		// Only media types 0 and 3 are resent; the boolean is true for type 3 and false for type
		// 0. Other types just refresh the list.
		switch (mChatInfo.getMediaType()) {
		case 0:
			mChatMsgService.reSendTextMsg(mChatInfo, false, mChatMsgHandler);
			break;
		case 3:
			mChatMsgService.reSendTextMsg(mChatInfo, true, mChatMsgHandler);
			break;
		}
		mChatMsgAdapter.notifyDataSetChanged();
	}

	/**
	 * Chooses menu labels by the pressed view's id; only the listed ids produce a menu. Returning
	 * true consumes the event so no normal click follows.
	 */
	public boolean onLongClick(View v) {
		if (position > -1) {
			mChatInfo = mChatMsgAdapter.getItem(position);
		}
		if (mChatInfo != null) {
			String[] args = null;
			switch (v.getId()) {
			case R.id.chat_item_layout_loc_content:// 位置点击事件
				args = new String[] { "删除" };
				break;
			case R.id.chat_item_layout_voice_content:// 语音点击事件
				args = new String[] { "删除" };
				break;
			case R.id.chat_item_tv_content:// 点击文字
				args = new String[] { "复制", "转发", "收藏", "删除" };
				break;
			case R.id.chat_item_iv_pic:// 点击图片
				args = new String[] { "转发", "收藏", "删除" };
				break;
			case R.id.chat_item_layout_file_content:// 点击文件
				args = new String[] { "转发", "删除" };
				break;
			case R.id.chat_item_layout_video_content:// 点击短视频
				args = new String[] { "转发", "删除" };
				break;
			}
			WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			LinearLayout chatContentMenu = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chat_popupwindow, null);
			// Each label maps to a menu id that the second switch in onClick recognises, and each
			// item uses this listener.
			for (String arg : args) {
				TextView menuItem = (TextView) LayoutInflater.from(mContext).inflate(R.layout.chat_popupwindow_item, null);
				if ("复制".equals(arg)) {
					menuItem.setId(R.id.chatContentCopy);
				} else if ("转发".equals(arg)) {
					menuItem.setId(R.id.chatContentForward);
				} else if ("收藏".equals(arg)) {
					menuItem.setId(R.id.chatContentFavorite);
				} else if ("删除".equals(arg)) {
					menuItem.setId(R.id.chatContentDelete);
				}
				menuItem.setText(arg);
				menuItem.setOnClickListener(this);
				chatContentMenu.addView(menuItem);
			}
			// The popup is built focusable and then set non-focusable; a background drawable is
			// set together with outside-touchable so touches outside the popup close it.
			popupWindow = new PopupWindow(chatContentMenu,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			int[] xy = new int[2];
			// The popup's top-left corner is placed at the view's screen position, lifted by 45 dp
			// converted to pixels, 90 pixels at a density of 2.
			v.getLocationOnScreen(xy);			
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xy[0], xy[1]
						- WindowInfo.dip2px(mContext, 45.0F));
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Reads the name from mChatInfo, so a click or long press must have set it first. Item ids
		// start at 1 per view and are ordered by their order argument.
		menu.setHeaderTitle(mChatInfo.getName());
		switch (v.getId()) {
		case R.id.chat_item_layout_tv_content:
			menu.add(0, 1, 0, "复制");
			menu.add(0, 2, 1, "转发");
			menu.add(0, 3, 2, "删除");
			break;
		case R.id.chat_item_layout_pic_content:
			menu.add(0, 1, 0, "转发");
			menu.add(0, 2, 1, "删除");
			break;
		case R.id.chat_item_layout_video_content:
			menu.add(0, 1, 0, "转发");
			menu.add(0, 2, 1, "删除");
			break;
		case R.id.chat_item_layout_voice_content:
			menu.add(0, 1, 0, "删除");
			break;
		case R.id.chat_item_layout_loc_content:
			menu.add(0, 1, 0, "删除");
			break;
		case R.id.chat_item_layout_file_content:
			menu.add(0, 1, 0, "转发");
			menu.add(0, 2, 1, "删除");
			break;
		}

	}

	/**
	 * Brings the conversation list in line with the messages left after a deletion. Group chats
	 * (message type 1) are keyed by the group id string and single chats (type 2) by the receiver
	 * id string. With no message left, a "remove" broadcast carries that id. Otherwise the stored
	 * summary is overwritten and the updated ChatMessage is broadcast under
	 * "sso.chat.list.receive". Other message types are ignored.
	 */
	private void updateChatMessageListInfo(ChatInfo chatInfo){
		switch (chatInfo.getMsgType()) {
		case 1:
			
			MessageInfo msgInfo = DbUtil.getDatabase(mContext, "").getMessageInfoByGroupId(chatInfo.getGidsStr());
			if (msgInfo == null) {//如果没有数据，直接移除
				mContext.sendBroadcast(new Intent("remove").putExtra("id", chatInfo.getGidsStr()));
				return;
			}
			ChatMessage cm =  DbUtil.getDatabase(mContext, "").getChatMessageById(chatInfo.getGidsStr());
			// If no summary row exists for this id, nothing is updated or broadcast, though a
			// message remains.
			if(cm != null){
				// 更新数据库
				DbUtil.getDatabase(mContext, "").updateChatMessageContentByFromId(chatInfo.getGidsStr(), msgInfo);
				cm.setToId(msgInfo.getUserId());
				cm.setContent(msgInfo.getContent());
				cm.setMediaType(msgInfo.getMediaType());
				
				mContext.sendBroadcast(new Intent("sso.chat.list.receive").putExtra("chatMessage",cm));
			}
			break;
		case 2:
			MessageInfo singleInfo = DbUtil.getDatabase(mContext, "").getMessageInfoByUserId(chatInfo.getRidsStr(),chatInfo.getMsgType());
			if (singleInfo == null) {//如果没有数据，直接移除
				mContext.sendBroadcast(new Intent("remove").putExtra("id", chatInfo.getRidsStr()));
				return;
			}
			ChatMessage cm1 =  DbUtil.getDatabase(mContext, "").getChatMessageById(chatInfo.getRidsStr());
			if(cm1 != null){
				// 更新数据库
				DbUtil.getDatabase(mContext, "").updateChatMessageContentByFromId(chatInfo.getRidsStr(), singleInfo);
				cm1.setToId(singleInfo.getUserId());
				cm1.setContent(singleInfo.getContent());
				cm1.setMediaType(singleInfo.getMediaType());
				
				mContext.sendBroadcast(new Intent("sso.chat.list.receive").putExtra("chatMessage",cm1));
			}
			break;
		}
	}
	
	/**
	 * Sends the favorite request asynchronously through the application's HTTP factory and its
	 * pool, and reports the outcome in a toast.
	 */
	private void favorite(String source, String userName, String headUrl, String content, String ctType) {
		// 创建请求参数
		GetCollectDataHelper param = new GetCollectDataHelper(source, userName, headUrl, content, ctType);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			public void onStart() {

			}

			public void onComplete(ResponseBean bean) {
				String returnMsg = bean.errorMsg;
				// Only a response whose message equals the request-success text is parsed; status
				// "0" means favorited and anything else means failure. Other error messages are
				// shown unchanged.
				if (returnMsg.equals("请求成功")) {
					String str = JsonUtil.getDeleteStatus(bean.success);// 返回数据解析
					if ("0".equals(str)) {
						returnMsg = "收藏成功";
					} else {
						returnMsg = "收藏失败";
					}
				}
				// The toast is posted through a handler on the main looper with what 200, so it
				// appears on the main thread whichever thread delivers the callback.
				Message msg = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 200:// 成功
							Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;

						default:
							super.handleMessage(msg);
						}
					}
				}.obtainMessage(200, returnMsg);
				msg.sendToTarget();

			}
		};
		EduSunApp.getInstance().mHttpFactory.getTrendsDataHelper().asyncCollectData(
				EduSunApp.getInstance().mHttpFactory.getPool(), param, listener);
	}
}
