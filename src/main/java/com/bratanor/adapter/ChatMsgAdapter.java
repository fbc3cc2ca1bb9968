/*
 * Binds a list of ChatInfo messages to chat rows in a ListView. Each row uses one of twelve
 * layouts, chosen by the message's send type (0 goes to the right-hand layouts, any other value to
 * the left-hand ones) and by its media type (text, picture, voice, location, file or video).
 * getView passes each row to ChatMsgView, which inflates a layout or reuses one and keeps its
 * child views in a holder stored as the view's tag. It then calls the matching filler, which sets
 * content, status widgets and fresh click listeners. All fillers share handlerTime, which compares
 * a message's date with the previous row's, and the head helpers, which load avatars through the
 * image loader or fall back to database lookups. The public update methods change the shared
 * message list and then call notifyDataSetChanged, so every visible row is bound again.
 */
package com.bratanor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.conversation.ConverMsgListener;
import com.bratanor.servicesImpl.ChatMsgService;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.MsgDate;
import com.bratanor.util.NativeImageLoader;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.StringUtil;
import com.bratanor.util.VoiceProcess;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.widget.XChatListView;
import com.bratanor.xml.bean.ChatInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;
import java.util.UUID;

/**
 * <p>Title:ChatMsgAdapter <／P>
 * <p>Description: 聊天界面Adapter<／P>
 *
 */
public class ChatMsgAdapter extends BaseAdapter {
	/**
	 * Log tag used by the progress setters and by ChatMsgView when it reports whether a view was
	 * reused.
	 */
	private static final String TAG = ChatMsgAdapter.class.getSimpleName();

	/**
	 * Picture rows cast this to Activity to read the display width, so it must be an Activity for
	 * pictures to load. With any other Context the cast throws, and the picture fillers show the
	 * failure drawable from their catch blocks.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference. updatePreviewPage, updateNewDate, both removeLastMsg
	 * overloads and clearChatList all change this same list object, so the caller sees every
	 * insertion and removal.
	 */
	private List<ChatInfo> mChatInfos;
	/**
	 * Used to download missing voice files, to receive the restarted animation drawable through
	 * setVoiceAnimation, and inside each voice row's click listener.
	 */
	private VoiceProcess mVoiceProcess;
	/**
	 * Passed only to the listeners on right-hand status images. That is the only ConverMsgListener
	 * overload here that takes the list view.
	 */
	private XChatListView mChatListView;

	/**
	 * Built once in the constructor and shared by nearly every listener the adapter creates. Voice
	 * fillers also call it directly to record a download path.
	 */
	private ChatMsgService mChatMsgService;
	/**
	 * Loader for avatar URLs, used by both head helpers.
	 */
	private ImageLoader mHeadImageLoader;
	/**
	 * Loader for remote message pictures. It is called with a key that has the target size
	 * appended to the URL.
	 */
	private ImageLoader mPirtrueImageLoader;

	/** 屏幕分辨率宽度 */
	private int screenWidth;

	/** 屏幕分辨率高度 */
	private int screenHeight;

	/** 文件发送进度 */
	private int fileProgress;

	/** 图片发送进度 */
	private int pictrueProgress;

	/** 视频发送进度 */
	private int videoProgress;

	/**
	 * Stores the collaborators only. screenWidth and screenHeight stay 0 until their setters run,
	 * and video rows size their thumbnails from screenWidth.
	 */
	public ChatMsgAdapter(Context context, List<ChatInfo> chatlst, VoiceProcess mVoice, XChatListView msgList,
			ImageLoader userHeadImageLoader, ImageLoader pirtrueImageLoader) {

		mContext = context;
		mChatInfos = chatlst;
		mInflater = LayoutInflater.from(context);
		mVoiceProcess = mVoice;
		mChatListView = msgList;

		// One service instance per adapter, with this adapter as its last argument, so all
		// listeners and voice download updates go through the same object.
		mChatMsgService = new ChatMsgService(context, null, this);

		mHeadImageLoader = userHeadImageLoader;
		mPirtrueImageLoader = pirtrueImageLoader;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 设置屏幕分辨率宽度
	 *
	 * @param screenWidth
	 */
	public void setScreenWidth(int screenWidth) {
		// Video rows read this width as screenWidth / 2 - 15, so set it before the list first
		// binds. With the default 0 the width argument would be -15.
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 设置屏幕分辨率高度
	 *
	 * @param screenHeight
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * 更新聊天页面列表
	 * @param chatInfos
	 */
	public void updateAdapter(List<ChatInfo> chatInfos) {

		// Swaps in the new list reference without copying it, then rebinds. From here on, every
		// change made through this adapter goes to the new list.
		mChatInfos = chatInfos;
		notifyDataSetChanged();
	}

	/**
	 * 更新聊天页面预览条数
	 * @param chatInfo
	 */
	public void updatePreviewPage(ChatInfo chatInfo) {
        // Inserting at index 0 moves every existing row down one position. Each row's handlerTime
        // therefore compares against a new predecessor, and the former first row may now show or
        // hide its time. getItemId values change too, because they are positions.
        mChatInfos.add(0, chatInfo);
		notifyDataSetChanged();
	}

	/**
	 * 更新聊天页面新消息
	 * @param chatInfo
	 */
	public void updateNewDate(ChatInfo chatInfo) {
		// Appending leaves existing positions unchanged. After the rebind, only the new last row
		// is compared with a predecessor it did not have before.
		mChatInfos.add(chatInfo);
		notifyDataSetChanged();
	}

	/**
	 * 获取消息ID在列表中的位置
	 * @param msgId
	 * @return 列表位置
	 */
	public int getSelection(String msgId) {
		// Scans the whole list without stopping at the first hit, so duplicate ids return the last
		// match. For example, ids [a, b, a] with msgId a return 2. The result stays -1 when no row
		// has the id, including when the list is empty.
		int msg_position = -1;
		for (int i = 0; i < getCount(); i++) {
			ChatInfo chatInfo = this.getItem(i);
			if (chatInfo.getMsgId().equals(msgId)) {
				msg_position = i;
			}
		}

		return msg_position;
	}

	/**
	 * 设置消息的进度
	 * @param msgId
	 * @param progress
	 */
	public void setCurrentProgress(String msgId,int progress){
		// Every row whose id matches is switched to status 2 and given the progress, not only the
		// first. One notifyDataSetChanged afterwards rebinds the visible rows so their bars and
		// percentages show the new value.
		for (int i = 0; i < getCount(); i++) {
			ChatInfo chatInfo = this.getItem(i);
			if (chatInfo.getMsgId().equals(msgId)) {
				chatInfo.setSendStatus(2);//状态改为正在发送
				chatInfo.setFilePrg(progress);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 移除已有消息数据
	 * @param position
	 */
	public void removeLastMsg(int position){
		String msg_id = "";
		// get(position) runs before remove. An out-of-range position therefore throws before
		// anything changes, and the exception is only printed. If the database delete throws, the
		// row is already gone from the list but remains stored.
		try {
			msg_id = mChatInfos.get(position).getMsgId();
			mChatInfos.remove(position);

			DbUtil.getDatabase(mContext, "").removeMessageInfo(msg_id);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even after a caught exception, so the list is always rebound.
		notifyDataSetChanged();
	}

	/**
	 * 移除已有消息数据和UI
	 * @param view
	 * @param position
	 */
	public void removeLastMsg(final View view, final int position){

		// The id is read now so the database delete after the animation removes this message. The
		// list removal at the end still uses the index captured now, so the list must not shift
		// during the 200 ms, or a different entry is removed from memory.
		try {
			final String pid = mChatInfos.get(position).getMsgId();

			AnimatorSet set = new AnimatorSet();
			// Slides the row right by its own width while fading it to fully transparent. For a
			// row 720 pixels wide the final translationX is 720.
			set.playTogether(ObjectAnimator.ofFloat(view, "translationX",view.getWidth()),
					ObjectAnimator.ofFloat(view, "alpha", 0.0f));
			set.setDuration(200).start();

			// Adding the listener after start() still works, because the end callback arrives only
			// when the 200 ms run finishes.
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Restores alpha and offset first. The ListView reuses this same View for
					// another row, which would otherwise appear transparent and pushed off to the
					// side.
					ViewHelper.setAlpha(view, 1.0f);
					ViewHelper.setTranslationX(view, 0.0f);
					// The list removal comes before notify, so the rebind sees the shortened list.
					// The database delete runs last, after the UI is updated.
					mChatInfos.remove(position);
					notifyDataSetChanged();
                    DbUtil.getDatabase(mContext, "").removeMessageInfo(pid);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void clearChatList(){
		// Clears the shared list in place, so the caller's list empties too. notifyDataSetChanged
		// runs whether or not there was anything to clear.
		if (!ListUtils.isEmpty(mChatInfos)) {
			mChatInfos.clear();
		}

		notifyDataSetChanged();
	}

	/**
	 * Stores the value, logs it and triggers a full rebind of the visible rows.
	 */
	public void setFileProgress(int progress){
		fileProgress = progress;
		LogUtil.i(TAG, "progress file:"+progress);
		notifyDataSetChanged();
	}

	/**
	 * Same pattern as setFileProgress: store, log and rebind.
	 */
	public void setVideoProgress(int progress){
		videoProgress = progress;
		LogUtil.i(TAG, "progress video:"+progress);
		notifyDataSetChanged();
	}

	/**
	 * Same pattern as setFileProgress: store, log and rebind.
	 */
	public void setPictrueProgress(int progress){
		pictrueProgress = progress;
		LogUtil.i(TAG, "progress pictrue:"+progress);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// When ListUtils.isEmpty reports the list empty, the count is 0 and size() is not called.
		// The loops in getSelection and setCurrentProgress then do nothing.
		return ListUtils.isEmpty(mChatInfos) ? 0 : mChatInfos.size();
	}

	@Override
	public ChatInfo getItem(int position) {
		// No bounds check is done here. Callers must pass 0 to getCount() - 1, which the ListView
		// and the loops in this class do.
		return mChatInfos.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the raw media type (0 to 4 or 6 in the layouts below), without the
		// sender side. A recycled view of the same type can therefore hold a holder for the other
		// side, which is why ChatMsgView checks the tag's class before reusing it.
		return mChatInfos.get(position).getMediaType();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so every id changes when updatePreviewPage inserts at the top.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires each getItemViewType result to be at least 0 and below this count. 6 *
		// 2 = 12 covers media types 0 to 11.
		return 6 * 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is passed along because handlerTime needs it to look up the previous
		// message, and because every listener is created with it.
		return ChatMsgView(getItem(position), position, convertView);
	}

	/**
	 * Each holder class below caches one layout's child views and is stored as that view's tag.
	 * ChatMsgView tells layouts apart only by the tag's class, so each layout needs its own holder
	 * class.
	 */
	class RightContentViewHolder {
		TextView mTime;
		TextView mGroupName;
		TextView mContent;
		ImageView mItemStatus;
		ProgressBar mItemProgressBar;
		RoundedImageView mHead;
	}

	/**
	 * Here the picture progress field is a TextView that shows a percentage. In the left picture
	 * holder, the field with the same name is a ProgressBar.
	 */
	class RightPictrueViewHolder {
		TextView mTime;
		RoundedImageView mPictrue;
		RelativeLayout mPictrueLayout;
		TextView mPictrueProgressBar;
		ImageView mItemStatus;
		ProgressBar mItemProgressBar;
		RoundedImageView mHead;
	}

	/**
	 * mVoice receives the animation background when a playing row is rebound. mVoiceLayoutContent
	 * carries the play click listener.
	 */
	class RightVoiceViewHolder {
		TextView mTime;
		ImageView mVoice;
		TextView mVoiceLength;
		LinearLayout mVoiceLayoutContent;
		ImageView mItemStatus;
		ProgressBar mItemProgressBar;
		RoundedImageView mHead;
	}

	class RightLocationViewHolder {
		TextView mTime;
		ImageView mLocationPic;
		TextView mLocation;
		RelativeLayout mLocationLayout;
		ImageView mItemStatus;
		ProgressBar mItemProgressBar;
		RoundedImageView mHead;
	}

	/**
	 * File rows have two progress widgets. mFileProgressBar inside the bubble shows transfer
	 * progress, and mItemProgressBar beside the bubble is kept hidden for files.
	 */
	class RightFileViewHolder {
		TextView mTime;
		ImageView mFileIcon;
		TextView mFileTitle;
		TextView mFileDesc;
		ProgressBar mFileProgressBar;
		TextView mFileStatus;
		RelativeLayout mFileLayout;
		ImageView mItemStatus;
		ProgressBar mItemProgressBar;
		RoundedImageView mHead;
	}

	/**
	 * The stop and continue images sit inside mVideoLayoutProgressBar and are only relevant while
	 * that strip is visible.
	 */
	class RightVideoViewHolder{
		TextView mTime;
		ImageView mVideoIcon;
		RoundedImageView mVideoPictrue;
		LinearLayout mVideoLayout;
		LinearLayout mVideoLayoutProgressBar;
		ProgressBar mVideoProgressBar;
		ImageView mVideoStop;
		ImageView mVideoContinue;
		ImageView mItemStatus;
		ProgressBar mItemProgressBar;
		RoundedImageView mHead;
	}

	/**
	 * Left-side holders add a group-name label. Only the text and voice holders keep a status
	 * image, and no left holder has the row-level progress bar.
	 */
	class LeftContentViewHolder {
		TextView mTime;
		TextView mGroupName;
		TextView mContent;
		ImageView mItemStatus;
		RoundedImageView mHead;
	}

	class LeftPictrueViewHolder {
		TextView mTime;
		TextView mGroupName;
		RoundedImageView mPictrue;
		ProgressBar mPictrueProgressBar;
		RelativeLayout mPictrueLayout;
		RoundedImageView mHead;
	}

	class LeftVoiceViewHolder {
		TextView mTime;
		TextView mGroupName;
		ImageView mVoice;
		TextView mVoiceLength;
		LinearLayout mVoiceLayoutContent;
		ImageView mItemStatus;
		RoundedImageView mHead;
	}

	class LeftLocationViewHolder {
		TextView mTime;
		TextView mGroupName;
		ImageView mLocationPic;
		TextView mLocation;
		RelativeLayout mLocationLayout;
		RoundedImageView mHead;
	}

	class LeftFileViewHolder {
		TextView mTime;
		TextView mGroupName;
		ImageView mFileIcon;
		TextView mFileTitle;
		TextView mFileDesc;
		ProgressBar mFileProgressBar;
		TextView mFileStatus;
		RelativeLayout mFileLayout;
		RoundedImageView mHead;
	}

	/**
	 * Unlike its right-hand counterpart, this holder has no status image. Its stop and continue
	 * images take the listeners that control a transfer in statuses 2 and 3.
	 */
	class LeftVideoViewHolder{
		TextView mTime;
		TextView mGroupName;
		ImageView mVideoIcon;
		RoundedImageView mVideoPictrue;
		LinearLayout mVideoLayout;
		LinearLayout mVideoLayoutProgressBar;
		ProgressBar mVideoProgressBar;
		ImageView mVideoStop;
		ImageView mVideoContinue;
		RoundedImageView mHead;
	}

	/**
	 * 处理内容区消息显示
	 * @param chatinfo
	 * @param rightContentHolder
	 * @param position
	 */
	private void HandlerRightContentMsgInfo(final ChatInfo chatinfo,
			final RightContentViewHolder rightContentHolder, final int position) {

		// The head is bound outside the try, so a failing time or text step still leaves the
		// avatar set. The avatar comes from a database lookup on each bind.
		handlerRightHead(rightContentHolder.mHead);

		try {
			// handlerTime runs inside the try. A failure there, such as a missing date, also skips
			// setting the text, leaving whatever the recycled view showed.
			handlerTime(chatinfo, rightContentHolder.mTime, position);
			// Text goes through ExpressionUtil before display, so the TextView receives a
			// spannable rather than the raw string. The numeric arguments are passed through
			// unchanged.
			rightContentHolder.mContent.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext,
							chatinfo.getContent(), 40, 40, false));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Listeners are created on every bind with the current position, so a recycled view never
		// keeps the previous row's position. The status image uses the overload that also takes
		// the list view.
		rightContentHolder.mItemStatus.setOnClickListener(
				new ConverMsgListener(mContext, mChatMsgService, this, mChatListView, position));
		rightContentHolder.mContent.setOnLongClickListener(
				new ConverMsgListener(mContext, mChatMsgService, this, position));

		// 0 成功 1 失败 2 发送中
		if (chatinfo.getSendStatus() == 0) {
			rightContentHolder.mItemStatus.setVisibility(View.GONE);
			rightContentHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		if (chatinfo.getSendStatus() == 1) {
			rightContentHolder.mItemStatus.setVisibility(View.VISIBLE);
			rightContentHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		if (chatinfo.getSendStatus() == 2) {
			// INVISIBLE keeps the status image's space while the row progress bar is shown. Status
			// values other than 0, 1 and 2 leave both widgets as the previous binding set them.
			rightContentHolder.mItemStatus.setVisibility(View.INVISIBLE);
			rightContentHolder.mItemProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理图片消息显示
	 * @param chatinfo
	 * @param rightPictrueHolder
	 * @param position
	 */
	private void HandlerRightPictrueMsgInfo(final ChatInfo chatinfo,
			final RightPictrueViewHolder rightPictrueHolder, final int position) {

		handlerRightHead(rightPictrueHolder.mHead);

		try {
			handlerTime(chatinfo, rightPictrueHolder.mTime, position);
			// The remote branch is taken only when the URL contains "http"; otherwise a local file
			// must exist. The loader key appends the target size twice: on a 1080-pixel display,
			// (1080 - 50) / 2 = 515, giving url_515_515.
			if (!StringUtil.isEmpty(chatinfo.getPictureUrl())&& chatinfo.getPictureUrl().contains("http")) {
				int imgw = (((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() - 50) / 2;
				mPirtrueImageLoader.DisplayImage(chatinfo.getPictureUrl()+"_"+imgw+"_"+imgw,
						R.drawable.chat_image_default_round,
						rightPictrueHolder.mPictrue);
			} else if (!StringUtil.isEmpty(chatinfo.getPicturePath())
					&& FileUtils.checkFilePathExists(chatinfo.getPicturePath())) {
				// A local file is decoded smaller, at a third of the adjusted width: (1080 - 50) /
				// 3 = 343 pixels square.
				int imgW = (((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() - 50) / 3;
				rightPictrueHolder.mPictrue.setImageBitmap(PhotoProcess.getSmallPhoto(
						chatinfo.getPicturePath(), imgW, imgW));
			} else {
				// With neither a usable URL nor an existing file, the failure drawable is shown.
				rightPictrueHolder.mPictrue.setImageResource(R.drawable.chat_image_fail_round);
			}

		} catch (Exception e) {
			// Any exception in the block, including a ClassCastException when mContext is not an
			// Activity, ends with the failure drawable.
			e.printStackTrace();
			rightPictrueHolder.mPictrue.setImageResource(R.drawable.chat_image_fail_round);
		}

		// The picture gets both a click and a long-click listener, and the status image gets the
		// list-view overload, all bound to this position.
		rightPictrueHolder.mItemStatus.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, mChatListView, position));
		rightPictrueHolder.mPictrue.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService,this, position));
		rightPictrueHolder.mPictrue.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));

		if (chatinfo.getSendStatus() == 0) {
			rightPictrueHolder.mItemStatus.setVisibility(View.GONE);
			rightPictrueHolder.mItemProgressBar.setVisibility(View.GONE);
			rightPictrueHolder.mPictrueProgressBar.setVisibility(View.GONE);

		}

		if (chatinfo.getSendStatus() == 1) {
			rightPictrueHolder.mItemStatus.setVisibility(View.VISIBLE);
			rightPictrueHolder.mItemProgressBar.setVisibility(View.GONE);
			rightPictrueHolder.mPictrueProgressBar.setVisibility(View.GONE);

		}

		// The percentage label is the stored progress plus a percent sign, so 45 shows as 45%. It
		// is visible only while sending.
		if (chatinfo.getSendStatus() == 2) {
			rightPictrueHolder.mItemStatus.setVisibility(View.INVISIBLE);
			rightPictrueHolder.mItemProgressBar.setVisibility(View.VISIBLE);
			rightPictrueHolder.mPictrueProgressBar.setVisibility(View.VISIBLE);
			rightPictrueHolder.mPictrueProgressBar.setText(chatinfo
					.getFilePrg() + "%");

		}
	}

	/**
	 * 处理语音消息显示
	 * @param chatinfo
	 * @param rightVoiceHolder
	 * @param position
	 */
	private void HandlerRightVoiceMsgInfo(final ChatInfo chatinfo,
			final RightVoiceViewHolder rightVoiceHolder, final int position) {

		handlerRightHead(rightVoiceHolder.mHead);

		// Stays null only if something throws before a path is chosen, for example in handlerTime.
		// The play listener below then receives null.
		String mVoicePath = null;
		try {
			handlerTime(chatinfo, rightVoiceHolder.mTime, position);
			if (!StringUtil.isEmpty(chatinfo
					.getVoicePath())
					&& FileUtils.checkFilePathExists(chatinfo
							.getVoicePath())) {
				// An existing local file is used as is, and no download starts.
				mVoicePath = chatinfo.getVoicePath();
			} else {
				// A missing local voice file triggers a download named by the current time in
				// whole seconds plus a random UUID, so two rows bound in the same second get
				// different files. The expected path is computed and written through
				// updateVoiceDownloadContent straight away, so the click listener below receives a
				// path before the file exists.
				String mName = String.valueOf(System.currentTimeMillis() / 1000) + "_" + UUID.randomUUID().toString();
				mVoiceProcess.downLoadVoice(
						chatinfo.getVoiceUrl(),
						mName);
				mVoicePath = VoiceProcess.FILE_PATH+ mName;
				mChatMsgService.updateVoiceDownloadContent(
						mContext, chatinfo.getVoiceLen(), chatinfo
								.getVoiceUrl(), mVoicePath);
			}

			//防止语音布局滑出屏幕后播放动画异常
			if (VoiceProcess.animState != null
					&& VoiceProcess.animState.get(position) != null
					&& VoiceProcess.animState.get(position)) {
				// animState is keyed by list position. When the row at this position is marked
				// playing, a fresh animation background is started and handed to mVoiceProcess,
				// replacing the drawable of the view that scrolled away.
				rightVoiceHolder.mVoice.setBackgroundResource(R.drawable.speak_right_anim);
				AnimationDrawable animationDrawable = (AnimationDrawable) rightVoiceHolder.mVoice.getBackground();
				animationDrawable.start();
				if(mVoiceProcess!=null){
					mVoiceProcess.setVoiceAnimation(animationDrawable);
				}
			}

			// A length of 0 leaves the label empty. Any other value gets two apostrophes appended,
			// so 12 shows as 12''.
			if (chatinfo.getVoiceLen() == 0) {
				rightVoiceHolder.mVoiceLength.setText("");
			} else {
				rightVoiceHolder.mVoiceLength.setText(chatinfo.getVoiceLen()+ "''");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		rightVoiceHolder.mItemStatus.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, mChatListView, position));
		// The play listener receives the path chosen above. On the download branch that path may
		// name a file that is still being written.
		rightVoiceHolder.mVoiceLayoutContent.setOnClickListener(new ConverMsgListener(
				mContext, this, mVoiceProcess, rightVoiceHolder.mVoice, mVoicePath, position));
		rightVoiceHolder.mVoiceLayoutContent.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService,this, position));

		// Status visibility follows the same 0, 1, 2 scheme as the other right-hand rows, with no
		// in-bubble progress for voice.
		if (chatinfo.getSendStatus() == 0) {
			rightVoiceHolder.mItemStatus.setVisibility(View.GONE);
			rightVoiceHolder.mItemProgressBar.setVisibility(View.GONE);

		}

		if (chatinfo.getSendStatus() == 1) {
			rightVoiceHolder.mItemStatus.setVisibility(View.VISIBLE);
			rightVoiceHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		if (chatinfo.getSendStatus() == 2) {
			rightVoiceHolder.mItemStatus.setVisibility(View.INVISIBLE);
			rightVoiceHolder.mItemProgressBar.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * 处理位置消息显示
	 * @param chatinfo
	 * @param rightLocationHolder
	 * @param position
	 */
	private void HandlerRightLocationMsgInfo(final ChatInfo chatinfo,
			final RightLocationViewHolder rightLocationHolder, final int position) {

		handlerRightHead(rightLocationHolder.mHead);

		// The content is read before the try so the parsing below and the catch work on the same
		// value.
		String location = chatinfo.getContent();
		try {
			handlerTime(chatinfo, rightLocationHolder.mTime, position);
			// The map image is set before parsing, so it is in place even when parsing throws.
			rightLocationHolder.mLocationPic.setImageResource(R.drawable.map);
			if (StringUtil.isEmpty(location)) {
				rightLocationHolder.mLocation.setVisibility(View.GONE);
			}else {
				// Shows only the third comma-separated field: "x,y,Place" shows Place. Content
				// with fewer than three fields throws ArrayIndexOutOfBoundsException, and the
				// catch hides the label.
				rightLocationHolder.mLocation.setText(location.split(",")[2]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			rightLocationHolder.mLocation.setVisibility(View.GONE);
		}

		// The status image, layout click and layout long click all get listeners bound to this
		// position.
		rightLocationHolder.mItemStatus.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, mChatListView, position));
		rightLocationHolder.mLocationLayout.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
		rightLocationHolder.mLocationLayout.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));

		if (chatinfo.getSendStatus() == 0) {
			rightLocationHolder.mItemStatus.setVisibility(View.GONE);
			rightLocationHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		if (chatinfo.getSendStatus() == 1) {
			rightLocationHolder.mItemStatus.setVisibility(View.VISIBLE);
			rightLocationHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		// While sending, the row spinner is shown and the status image keeps its space invisibly.
		if (chatinfo.getSendStatus() == 2) {
			rightLocationHolder.mItemStatus.setVisibility(View.INVISIBLE);
			rightLocationHolder.mItemProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理文件消息的显示
	 * @param chatinfo
	 * @param rightFileHolder
	 * @param position
	 */
	private void HandlerRightFileMsgInfo(final ChatInfo chatinfo,
			final RightFileViewHolder rightFileHolder, final int position) {

		handlerRightHead(rightFileHolder.mHead);

		try {
			handlerTime(chatinfo, rightFileHolder.mTime, position);

			// Icon, name and size all come from getFInfo(). If it throws, the catch only prints,
			// leaving these views as the previous binding set them.
			rightFileHolder.mFileIcon.setImageDrawable(chatinfo.getFInfo().getIcon());
			rightFileHolder.mFileTitle.setText(chatinfo.getFInfo().getName());
			// The raw size is turned into display text by FileUtils.getFileSize.
			rightFileHolder.mFileDesc.setText(FileUtils
					.getFileSize(chatinfo.getFInfo().getSize()));
		}catch (Exception e) {
			e.printStackTrace();
		}

		rightFileHolder.mItemStatus.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, mChatListView, position));
		rightFileHolder.mFileLayout.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
		rightFileHolder.mFileLayout.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));

		// Statuses 0, 1 and 2 set the success, failure and sending texts.
		if (chatinfo.getSendStatus() == 0) {
			rightFileHolder.mFileStatus.setText("发送成功");
			rightFileHolder.mFileProgressBar.setVisibility(View.GONE);
			rightFileHolder.mItemStatus.setVisibility(View.GONE);
			rightFileHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		if (chatinfo.getSendStatus() == 1) {
			rightFileHolder.mFileStatus.setText("发送失败");
			rightFileHolder.mFileProgressBar.setVisibility(View.GONE);
			rightFileHolder.mItemStatus.setVisibility(View.VISIBLE);
			rightFileHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		// Only the sending state shows the in-bubble bar, fed from getFilePrg. The row spinner
		// stays hidden for files, unlike text or voice.
		if (chatinfo.getSendStatus() == 2) {
			rightFileHolder.mFileStatus.setText("正在发送");
			rightFileHolder.mItemStatus.setVisibility(View.INVISIBLE);
			rightFileHolder.mItemProgressBar.setVisibility(View.GONE);
			rightFileHolder.mFileProgressBar.setVisibility(View.VISIBLE);
			rightFileHolder.mFileProgressBar.setProgress(chatinfo.getFilePrg());
		}
	}

	/**
	 * 处理视频消息的显示
	 * @param chatinfo
	 * @param rightVideoHolder
	 * @param position
	 */
	private void HandlerRightVideoMsgInfo(final ChatInfo chatinfo,
			final RightVideoViewHolder rightVideoHolder, final int position) {

		handlerRightHead(rightVideoHolder.mHead);

		try {
			handlerTime(chatinfo, rightVideoHolder.mTime, position);

			// The thumbnail is taken from the video file when its path exists on disk. Otherwise a
			// placeholder drawable and the download icon are shown.
			if (!StringUtil.isEmpty(chatinfo.getFInfo().getPath()) &&
					FileUtils.checkFilePathExists(chatinfo.getFInfo().getPath())) {
				// The width argument is screenWidth / 2 - 15, with a fixed 220 as the other size:
				// for screenWidth 1080 the width is 525.
				NativeImageLoader.getInstance().loadNativeBitmap(mContext,
						chatinfo.getFInfo().getPath(), rightVideoHolder.mVideoPictrue,
						screenWidth / 2 - 15, 220);
				rightVideoHolder.mVideoIcon.setImageResource(R.drawable.video_play_btn_smal);
				// The progress bar is set here too, so a row rebound mid-transfer already has a
				// value before the status checks below.
				rightVideoHolder.mVideoProgressBar.setProgress(chatinfo.getFilePrg());

			} else {
				NativeImageLoader.getInstance().loadLoclhostBitmap(mContext,
						R.drawable.video_conversation_btn,
						rightVideoHolder.mVideoPictrue,
						screenWidth / 2 - 15, 220);
				rightVideoHolder.mVideoIcon.setImageResource(R.drawable.video_download_btn);
			}
		}catch (Exception e) {
			// Any failure, such as a null getFInfo(), falls back to the same placeholder and
			// download icon as the missing-file branch.
			NativeImageLoader.getInstance().loadLoclhostBitmap(mContext,
					R.drawable.video_conversation_btn,
					rightVideoHolder.mVideoPictrue,
					screenWidth / 2 - 15, 220);
			rightVideoHolder.mVideoIcon.setImageResource(R.drawable.video_download_btn);
		}

		rightVideoHolder.mItemStatus.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, mChatListView, position));
		// The click goes on the icon, while the long click goes on the whole video layout.
		rightVideoHolder.mVideoIcon.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
		rightVideoHolder.mVideoLayout.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));


		//0 发送或下载成功 1发送或下载失败 2发送或下载中
		if (chatinfo.getSendStatus() == 0) {
			rightVideoHolder.mVideoLayoutProgressBar.setVisibility(View.GONE);
			rightVideoHolder.mItemStatus.setVisibility(View.GONE);
			rightVideoHolder.mItemProgressBar.setVisibility(View.GONE);

		}

		if (chatinfo.getSendStatus() == 1) {
			rightVideoHolder.mVideoLayoutProgressBar.setVisibility(View.GONE);
			rightVideoHolder.mItemStatus.setVisibility(View.VISIBLE);
			rightVideoHolder.mItemProgressBar.setVisibility(View.GONE);
		}

		if (chatinfo.getSendStatus() == 2) {
			// During a transfer the progress strip is shown, but its stop and continue images are
			// both hidden. The row spinner stays hidden for videos.
			rightVideoHolder.mVideoLayoutProgressBar.setVisibility(View.VISIBLE);
			rightVideoHolder.mVideoStop.setVisibility(View.GONE);
			rightVideoHolder.mVideoContinue.setVisibility(View.GONE);
			rightVideoHolder.mItemStatus.setVisibility(View.INVISIBLE);
			rightVideoHolder.mItemProgressBar.setVisibility(View.GONE);
			// The bar reads the stored progress, which setCurrentProgress updates for each
			// matching message id.
			rightVideoHolder.mVideoProgressBar.setProgress(chatinfo.getFilePrg());
		}

	}

	/************************************************************************/
	/************************* 拼装左侧聊天信息 begin ************************/
	/************************************************************************/

	/**
	 * 处理左侧内容消息显示
	 * @param chatinfo
	 * @param leftContentHolder
	 * @param position
	 */
	private void handlerLeftContentMsgInfo(ChatInfo chatinfo,
			final LeftContentViewHolder leftContentHolder, final int position) {

		// Group name and head come first and outside the try, so they are set even if the time or
		// text step fails.
		handlerGroupName(chatinfo, leftContentHolder.mGroupName);
		handlerLeftHead(chatinfo, leftContentHolder.mHead, position);

		try {
			handlerTime(chatinfo, leftContentHolder.mTime, position);
			// Same ExpressionUtil conversion as right-hand text, giving a spannable with the same
			// numeric arguments.
			leftContentHolder.mContent.setText(ExpressionUtil
					.convertNormalStringToSpannableString(mContext,
					chatinfo.getContent(), 40, 40, false));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Received text gets only a long-click listener. Its content has no click action here.
		leftContentHolder.mContent.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));

		// Received text rows never show the status image, whatever their send status.
		leftContentHolder.mItemStatus.setVisibility(View.GONE);
	}

	/**
	 * 处理左侧图片消息显示
	 * @param chatinfo
	 * @param leftPictrueHolder
	 * @param position
	 */
	private void handlerLeftPictrueMsgInfo(final ChatInfo chatinfo,
			final LeftPictrueViewHolder leftPictrueHolder, final int position) {

		handlerGroupName(chatinfo, leftPictrueHolder.mGroupName);
		handlerLeftHead(chatinfo, leftPictrueHolder.mHead, position);

		try {
			handlerTime(chatinfo, leftPictrueHolder.mTime, position);

			// Unlike the right side, any non-empty URL is loaded remotely without an "http" check,
			// and no local file is consulted.
			if (!StringUtil.isEmpty(chatinfo.getPictureUrl())) {
				// Same size key as the right-hand remote branch: on a 1080-pixel display the key
				// ends with _515_515.
				int imgw = (((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() - 50) / 2;
				mPirtrueImageLoader.DisplayImage(chatinfo.getPictureUrl()+"_"+imgw+"_"+imgw,
						R.drawable.chat_image_default_round,
						leftPictrueHolder.mPictrue);
			} else {
				leftPictrueHolder.mPictrue.setImageResource(R.drawable.chat_image_fail_round);
			}

		} catch (Exception e) {
			// The exception is not printed. The failure drawable is the only trace of it.
			leftPictrueHolder.mPictrue.setImageResource(R.drawable.chat_image_fail_round);
		}

		// Left pictures have no status widgets to update, so binding ends with the two listeners.
		leftPictrueHolder.mPictrue.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
		leftPictrueHolder.mPictrue.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
	}

	/**
	 * 处理左侧语音消息显示
	 * @param chatinfo
	 * @param leftVoiceHolder
	 * @param position
	 */
	private void handlerLeftVoiceMsgInfo(final ChatInfo chatinfo,
			final LeftVoiceViewHolder leftVoiceHolder, final int position) {

		handlerGroupName(chatinfo, leftVoiceHolder.mGroupName);
		handlerLeftHead(chatinfo, leftVoiceHolder.mHead, position);

		String mVoicePath = null;
		try {
			handlerTime(chatinfo, leftVoiceHolder.mTime, position);

			if (!StringUtil.isEmpty(chatinfo
					.getVoicePath())
					&& FileUtils.checkFilePathExists(chatinfo
							.getVoicePath())) {
				// An existing local file is played directly, and no download starts.
				mVoicePath = chatinfo.getVoicePath();
			} else {
				// Mirrors the right-hand voice branch: a fresh time-plus-UUID name, a download
				// request, and the expected path recorded at once.
				String mName = String.valueOf(System.currentTimeMillis() / 1000) + "_" + UUID.randomUUID().toString();
				mVoiceProcess.downLoadVoice(
						chatinfo.getVoiceUrl(),
						mName);
				mVoicePath = VoiceProcess.FILE_PATH+ mName;
				mChatMsgService.updateVoiceDownloadContent(
						mContext, chatinfo.getVoiceLen(), chatinfo
								.getVoiceUrl(), mVoicePath);
			}

			//防止语音布局滑出屏幕后播放动画异常
			if (VoiceProcess.animState != null
					&& VoiceProcess.animState.get(position) != null
					&& VoiceProcess.animState.get(position)) {
				// Restarts the left-facing animation for a row still marked playing at this
				// position, as on the right side.
				leftVoiceHolder.mVoice.setBackgroundResource(R.drawable.speak_left_anim);
				AnimationDrawable animationDrawable = (AnimationDrawable) leftVoiceHolder.mVoice.getBackground();
				animationDrawable.start();
				if(mVoiceProcess!=null){
					mVoiceProcess.setVoiceAnimation(animationDrawable);
				}
			}

			// Unlike the right side, a length of 0 still shows as 0''.
			leftVoiceHolder.mVoiceLength.setText(chatinfo.getVoiceLen()+ "''");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The play listener gets the path chosen above, or null if the try failed before choosing
		// one.
		leftVoiceHolder.mVoiceLayoutContent.setOnClickListener(new ConverMsgListener(
				mContext, this, mVoiceProcess, leftVoiceHolder.mVoice, mVoicePath, position));
		leftVoiceHolder.mVoiceLayoutContent.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));

		// Received voice rows never show the status image.
		leftVoiceHolder.mItemStatus.setVisibility(View.GONE);

	}

	/**
	 * 处理左侧位置消息显示
	 * @param chatinfo
	 * @param leftLocationHolder
	 * @param position
	 */
	private void handlerLeftLocationMsgInfo(final ChatInfo chatinfo,
			final LeftLocationViewHolder leftLocationHolder, final int position) {

		handlerGroupName(chatinfo, leftLocationHolder.mGroupName);
		handlerLeftHead(chatinfo, leftLocationHolder.mHead, position);

		String location = chatinfo.getContent();
		try {
			handlerTime(chatinfo, leftLocationHolder.mTime, position);

			if (StringUtil.isEmpty(location)) {
				leftLocationHolder.mLocation.setVisibility(View.GONE);
			}else {
				// Same third-field rule as the right side: fewer than three comma-separated parts
				// throws and the label is hidden.
				leftLocationHolder.mLocation.setText(location.split(",")[2]);
			}

			// Here the map image is set after parsing, so the catch sets it again to cover a
			// failed parse.
			leftLocationHolder.mLocationPic.setImageResource(R.drawable.map);
			
		} catch (Exception e) {
			e.printStackTrace();
			leftLocationHolder.mLocation.setVisibility(View.GONE);
			leftLocationHolder.mLocationPic.setImageResource(R.drawable.map);
		}
		
		// Click and long click both go on the location layout. Left locations have no status
		// widgets.
		leftLocationHolder.mLocationLayout.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
		leftLocationHolder.mLocationLayout.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
	}

	/**
	 * 处理左侧文件消息显示
	 * @param chatinfo
	 * @param leftFileHolder
	 * @param position
	 */
	private void handlerLeftFileMsgInfo(final ChatInfo chatinfo,
			final LeftFileViewHolder leftFileHolder, final int position) {

		handlerGroupName(chatinfo, leftFileHolder.mGroupName);
		handlerLeftHead(chatinfo, leftFileHolder.mHead, position);

		try {
			handlerTime(chatinfo, leftFileHolder.mTime, position);

			// Icon, name and size come from getFInfo(). A failure is printed and leaves the
			// previous values in place.
			leftFileHolder.mFileIcon.setImageDrawable(chatinfo.getFInfo().getIcon());
			leftFileHolder.mFileTitle.setText(chatinfo.getFInfo().getName());
			leftFileHolder.mFileDesc.setText(FileUtils.getFileSize(chatinfo.getFInfo().getSize()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both listeners go on the whole file layout, bound to this position.
		leftFileHolder.mFileLayout.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
		leftFileHolder.mFileLayout.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));

		if (chatinfo.getSendStatus() == 0) {
			// Status 0 shows the download-success text and hides the bar.
			leftFileHolder.mFileStatus.setText("下载成功");
			leftFileHolder.mFileProgressBar.setVisibility(View.GONE);
		}

		if (chatinfo.getSendStatus() == 1) {
			// Status 1 is decided by the file on disk. An existing path shows the downloaded text,
			// otherwise the not-downloaded text is shown, and the bar is hidden either way.
			if (!StringUtil.isEmpty(chatinfo.getFInfo().getPath())
					&& FileUtils.checkFilePathExists(chatinfo.getFInfo().getPath())) {
				leftFileHolder.mFileStatus.setText("已下载");
				leftFileHolder.mFileProgressBar.setVisibility(View.GONE);
			} else {
				leftFileHolder.mFileStatus.setText("未下载");
				leftFileHolder.mFileProgressBar.setVisibility(View.GONE);
			}
		}

		if (chatinfo.getSendStatus() == 2) {
			// While downloading, the bar is shown and fed from getFilePrg.
			leftFileHolder.mFileStatus.setText("正在下载");
			leftFileHolder.mFileProgressBar.setVisibility(View.VISIBLE);
			leftFileHolder.mFileProgressBar.setProgress(chatinfo.getFilePrg());
		}
	}

	/**
	 * 处理左侧视频消息显示
	 * @param chatinfo
	 * @param leftVideoHolder
	 * @param position
	 */
	private void handlerLeftVideoMsgInfo(final ChatInfo chatinfo,
			final LeftVideoViewHolder leftVideoHolder, final int position) {

		handlerGroupName(chatinfo, leftVideoHolder.mGroupName);
		handlerLeftHead(chatinfo, leftVideoHolder.mHead, position);

		try {
			handlerTime(chatinfo, leftVideoHolder.mTime, position);

			// The thumbnail comes from the local video file when it exists. Otherwise the
			// placeholder and download icon are shown.
			if (!StringUtil.isEmpty(chatinfo.getFInfo().getPath()) &&
					FileUtils.checkFilePathExists(chatinfo.getFInfo().getPath())) {
				NativeImageLoader.getInstance().loadNativeBitmap(mContext,
						chatinfo.getFInfo().getPath(),
						leftVideoHolder.mVideoPictrue,
						screenWidth / 2 - 15, 220);
				leftVideoHolder.mVideoIcon.setImageResource(R.drawable.video_play_btn_smal);
			} else {
				NativeImageLoader.getInstance().loadLoclhostBitmap(mContext,
						R.drawable.video_conversation_btn,
						leftVideoHolder.mVideoPictrue,
						screenWidth / 2 - 15, 220);
				leftVideoHolder.mVideoIcon.setImageResource(R.drawable.video_download_btn);
			}
		} catch (Exception e) {
			// The catch also hides the progress strip, which the other branches leave to the
			// status checks below.
			leftVideoHolder.mVideoLayoutProgressBar.setVisibility(View.GONE);
			NativeImageLoader.getInstance().loadLoclhostBitmap(mContext,
					R.drawable.video_conversation_btn,
					leftVideoHolder.mVideoPictrue,
					screenWidth / 2 - 15, 220);
			leftVideoHolder.mVideoIcon.setImageResource(R.drawable.video_download_btn);
		}

		// Setting a click listener makes the icon clickable again. This undoes a
		// setClickable(false) left by a status-3 binding of this recycled view.
		leftVideoHolder.mVideoIcon.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
		leftVideoHolder.mVideoLayout.setOnLongClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));

		//0 发送或下载成功 1发送或下载失败 2发送或下载中 3暂停
		if (chatinfo.getSendStatus() == 0) {
			leftVideoHolder.mVideoLayoutProgressBar.setVisibility(View.GONE);
			// Status 0 reloads the thumbnail from the file path, even when the try block above
			// chose the placeholder for a missing file.
			NativeImageLoader.getInstance().loadNativeBitmap(mContext,
					chatinfo.getFInfo().getPath(),
					leftVideoHolder.mVideoPictrue,
					screenWidth / 2 - 15, 220);

			leftVideoHolder.mVideoIcon.setImageResource(R.drawable.video_play_btn_smal);
		}

		if (chatinfo.getSendStatus() == 1) {
			leftVideoHolder.mVideoLayoutProgressBar.setVisibility(View.GONE);
			// Status 1 always shows the placeholder and download icon, whatever exists on disk.
			NativeImageLoader.getInstance().loadLoclhostBitmap(mContext,
					R.drawable.video_conversation_btn,
					leftVideoHolder.mVideoPictrue,
					screenWidth / 2 - 15, 220);

			leftVideoHolder.mVideoIcon.setImageResource(R.drawable.video_download_btn);
		}

		if (chatinfo.getSendStatus() == 2) {
			// While transferring, the strip is shown and its bar is set. Both stop and continue
			// get listeners, but only stop's visibility is set here, to GONE.
			leftVideoHolder.mVideoLayoutProgressBar.setVisibility(View.VISIBLE);
			leftVideoHolder.mVideoStop.setVisibility(View.GONE);
			leftVideoHolder.mVideoProgressBar.setProgress(chatinfo.getFilePrg());
			leftVideoHolder.mVideoStop.setOnClickListener(new ConverMsgListener(
					mContext, mChatMsgService, this, position));
			leftVideoHolder.mVideoContinue.setOnClickListener(new ConverMsgListener(
					mContext, mChatMsgService, this, position));
		}

		if (chatinfo.getSendStatus() == 3) {
			// Paused rows keep their last progress value and show only the continue image.
			leftVideoHolder.mVideoProgressBar.setProgress(chatinfo.getFilePrg());
			leftVideoHolder.mVideoStop.setVisibility(View.GONE);
			leftVideoHolder.mVideoContinue.setVisibility(View.VISIBLE);
			// This must follow the setOnClickListener call above, because that call makes the icon
			// clickable again. While paused, the icon ignores taps.
			leftVideoHolder.mVideoIcon.setClickable(false);
			leftVideoHolder.mVideoContinue.setOnClickListener(new ConverMsgListener(
					mContext, mChatMsgService, this, position));
		}
	}
	
	
	/************************************************************************/
	/************************* 拼装左侧聊天信息 end ************************/
	/************************************************************************/


	/**
	 * 处理时间显示
	 *
	 * @param time
	 */
	private void handlerTime(ChatInfo chatInfo, TextView time, int position) {
		// Changes the MsgDate held by the model, so the show flag persists between binds. Row 0
		// has no predecessor and keeps whatever flag its MsgDate already holds.
		MsgDate chatDate = chatInfo.getMsgDate();
		if (position > 0) {
			ChatInfo chatInfoBack = this.getItem(position - 1);

			MsgDate chatDateback = chatInfoBack.getMsgDate();
			// The previous row's date is passed first. A result of -1 always shows the time.
			int timeInterval = chatDate.getTimeInterval(chatDateback, chatDate);
			if (timeInterval == -1) {
				chatDate.setShowOrNot(true);
			} else {
				// Gaps below 60 * 3 = 180, in the units getTimeInterval returns, hide the label,
				// and larger gaps show it. So 120 hides the label and 180 shows it.
				if (timeInterval < 60 * 3) {
					chatDate.setShowOrNot(false);
				} else {
					chatDate.setShowOrNot(true);
				}

			}

		}
		if (chatDate.getShowOrNot()) {
			time.setVisibility(View.VISIBLE);
			// The stored date is formatted, then turned by DateUtil into a description of its
			// distance from now.
			time.setText(DateUtil.getTimeDiffDesc(
					DateUtil.formatDate(chatDate.getDate())));
		} else {
			time.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理群名称显示
	 * @param chatInfo
	 * @param groupName
	 */
	private void handlerGroupName(ChatInfo chatInfo, TextView groupName) {
		//群聊时的显示姓名
		if (chatInfo.getSendType() == 1 &&
				chatInfo.getMsgType() == 1) {
			// The label is made visible only when both getSendType and getMsgType are 1. In every
			// other case its visibility is left as the layout or a previous binding set it.
			groupName.setVisibility(View.VISIBLE);

			if (!StringUtil.isEmpty(chatInfo.getName())) {
				// A non-empty display name wins. Otherwise the sender's user id is shown.
				groupName.setText(chatInfo.getName());
			} else {
				groupName.setText(chatInfo.getUserId());
			}
		}
	}

	/**
	 * 处理右端头像
	 * @param mHead
	 */
	private void handlerRightHead(RoundedImageView mHead) {
		//根据用户信息设置头像
		UserInfo rightInfo = DbUtil.getDatabase(mContext, "")
				.getUserInfoById(StaticData.getInstance().getUserID());
		// Looks up the user id held by StaticData in the database on every call. With a head URL
		// the avatar loader fetches it, otherwise the default drawable is used.
		if (rightInfo != null) {
			if (!StringUtil.isEmpty(rightInfo.getHeadUrl())) {
				mHeadImageLoader.DisplayImage(rightInfo.getHeadUrl(), mHead);
			} else {
				//根据用户类型设置默认头像
				int type = rightInfo.getRoleId();

				//使用统一的默认头像
				if (type == 6 || type == 4) {
					mHead.setImageResource(R.drawable.icon_head_small);
				} else {
					mHead.setImageResource(R.drawable.icon_head_small);
				}
			}
		} else {//使用统一的默认头像
			// No user record was found, so the default drawable is used.
			mHead.setImageResource(R.drawable.icon_head_small);
		}
	}

	/**
	 * 处理左端头像
	 * @param chatInfo
	 * @param headView
	 * @param position
	 */
	private void handlerLeftHead(ChatInfo chatInfo, RoundedImageView headView, final int position) {
		// The message's own head URL takes priority. Without it, the sender is looked up by user
		// id, and every fallback sets the same default drawable.
		if (!StringUtil.isEmpty(chatInfo.getHead())) {
			mHeadImageLoader.DisplayImage(chatInfo.getHead(), headView);
		} else {
			UserInfo info = DbUtil.getInstance().getUserInfoById(chatInfo.getUserId());
			if(info!=null){
				int type = info.getRoleId();
				//使用统一的默认头像
				if (type == 6 || type == 4) {
					headView.setImageResource(R.drawable.icon_head_small);
				}else {
					headView.setImageResource(R.drawable.icon_head_small);
				}
			}else{
				headView.setImageResource(R.drawable.icon_head_small);
			}
		}

		// The head gets a fresh click listener on each bind, carrying the current position.
		headView.setOnClickListener(new ConverMsgListener(
				mContext, mChatMsgService, this, position));
	}

	/**
	 * InflateParams is suppressed because every inflate here passes a null parent.
	 */
	@SuppressLint("InflateParams")
	private View ChatMsgView(ChatInfo chatinfo, int position, View convertView) {
		// With no view to reuse, a layout is picked from the sender side and media type, its
		// holder is filled, the filler runs, and the holder becomes the tag for later reuse.
		if (convertView == null) {
			LogUtil.i(TAG, "view is null");
			// 是否自己发出消息 0自己 1他人
			if (chatinfo.getSendType() == 0) {
				int mMediaType = chatinfo.getMediaType();
				// 0文本 1图片 2语音 3位置 4文件 6视频
				switch (mMediaType) {
				case 0:

					RightContentViewHolder rightContentHolder = new RightContentViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right_text, null);
					rightContentHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					rightContentHolder.mContent = (TextView) convertView.findViewById(R.id.chat_item_tv_content);
					rightContentHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					rightContentHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
					rightContentHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

					// The filler takes the holder directly, so running it before setTag is fine.
					// The tag matters only for the next reuse.
					HandlerRightContentMsgInfo(chatinfo, rightContentHolder, position);
					convertView.setTag(rightContentHolder);

					break;

				case 1:

					RightPictrueViewHolder rightPictrueHolder = new RightPictrueViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right_pic, null);
					rightPictrueHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					rightPictrueHolder.mPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_pic);
					// The same view id, chat_item_pic_progress, is cast to TextView here and to
					// ProgressBar in the left layout. Each layout must declare the matching widget
					// type, or the cast throws.
					rightPictrueHolder.mPictrueProgressBar = (TextView)convertView.findViewById(R.id.chat_item_pic_progress);
					rightPictrueHolder.mPictrueLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_pic_content);
					rightPictrueHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					rightPictrueHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
					rightPictrueHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

					HandlerRightPictrueMsgInfo(chatinfo, rightPictrueHolder, position);
					convertView.setTag(rightPictrueHolder);

					break;

				case 2:

					RightVoiceViewHolder rightVoiceHolder = new RightVoiceViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right_voice, null);
					rightVoiceHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					rightVoiceHolder.mVoice = (ImageView) convertView.findViewById(R.id.chat_item_iv_voice);
					rightVoiceHolder.mVoiceLength = (TextView) convertView.findViewById(R.id.chat_item_tv_voice);
					rightVoiceHolder.mVoiceLayoutContent = (LinearLayout) convertView.findViewById(R.id.chat_item_layout_voice_content);
					rightVoiceHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					rightVoiceHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
					rightVoiceHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

					HandlerRightVoiceMsgInfo(chatinfo, rightVoiceHolder, position);
					convertView.setTag(rightVoiceHolder);

					break;

				case 3:

					RightLocationViewHolder rightLocationHolder = new RightLocationViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right_location, null);
					rightLocationHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					rightLocationHolder.mLocation = (TextView) convertView.findViewById(R.id.chat_item_tv_loc_tit);
					rightLocationHolder.mLocationPic = (ImageView) convertView.findViewById(R.id.chat_item_iv_loc_pic);
					rightLocationHolder.mLocationLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_loc_content);
					rightLocationHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					rightLocationHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
					rightLocationHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

					HandlerRightLocationMsgInfo(chatinfo, rightLocationHolder, position);
					convertView.setTag(rightLocationHolder);

					break;

				case 4:

					RightFileViewHolder rightFileHolder = new RightFileViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right_file, null);

					rightFileHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					rightFileHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.chat_item_iv_file_icon);
					rightFileHolder.mFileTitle = (TextView) convertView.findViewById(R.id.chat_item_tv_file_name);
					rightFileHolder.mFileDesc = (TextView) convertView.findViewById(R.id.chat_item_tv_file_desc);
					rightFileHolder.mFileProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_file_pb);
					rightFileHolder.mFileStatus = (TextView) convertView.findViewById(R.id.chat_item_tv_file_status);
					rightFileHolder.mFileLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_file_content);
					rightFileHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					rightFileHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
					rightFileHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

					// File rows go through the same inflate, fill and tag sequence.
					HandlerRightFileMsgInfo(chatinfo, rightFileHolder, position);
					convertView.setTag(rightFileHolder);

					break;

				case 6:

					RightVideoViewHolder rightVideoHolder = new RightVideoViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right_video, null);

					rightVideoHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					rightVideoHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_icon);
					rightVideoHolder.mVideoPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_video_pic);
					rightVideoHolder.mVideoLayoutProgressBar = (LinearLayout)convertView.findViewById(R.id.chat_item_layout_video_progress);
					rightVideoHolder.mVideoProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb_video);
					rightVideoHolder.mVideoStop = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_stop);
					rightVideoHolder.mVideoContinue = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_continue);
					rightVideoHolder.mVideoLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_layout_video_content);
					rightVideoHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					rightVideoHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
					rightVideoHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

					HandlerRightVideoMsgInfo(chatinfo, rightVideoHolder, position);
					convertView.setTag(rightVideoHolder);

					break;

				// A media type with no case here, such as 5, inflates nothing, and convertView is
				// returned as given, which on this branch is null.
				default:
					break;
				}

			} else {
				int mMediaType = chatinfo.getMediaType();
				switch (mMediaType) {
				case 0:

					LeftContentViewHolder leftContentHolder = new LeftContentViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_left_text, null);
					leftContentHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					leftContentHolder.mContent = (TextView) convertView.findViewById(R.id.chat_item_tv_content);
					leftContentHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					leftContentHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
					leftContentHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

					handlerLeftContentMsgInfo(chatinfo, leftContentHolder, position);
					convertView.setTag(leftContentHolder);
					break;

				case 1:

					LeftPictrueViewHolder leftPictrueHolder = new LeftPictrueViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_left_pic, null);
					leftPictrueHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					leftPictrueHolder.mPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_pic);
					// The left picture layout's progress id is read as a ProgressBar, matching
					// LeftPictrueViewHolder.
					leftPictrueHolder.mPictrueProgressBar = (ProgressBar)convertView.findViewById(R.id.chat_item_pic_progress);
					leftPictrueHolder.mPictrueLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_pic_content);
					leftPictrueHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
					leftPictrueHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

					handlerLeftPictrueMsgInfo(chatinfo, leftPictrueHolder, position);
					convertView.setTag(leftPictrueHolder);

					break;

				case 2:

					LeftVoiceViewHolder leftVoiceHolder = new LeftVoiceViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_left_voice, null);
					leftVoiceHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					leftVoiceHolder.mVoice = (ImageView) convertView.findViewById(R.id.chat_item_iv_voice);
					leftVoiceHolder.mVoiceLength = (TextView) convertView.findViewById(R.id.chat_item_tv_voice);
					leftVoiceHolder.mVoiceLayoutContent = (LinearLayout) convertView.findViewById(R.id.chat_item_layout_voice_content);
					leftVoiceHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
					leftVoiceHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
					leftVoiceHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

					handlerLeftVoiceMsgInfo(chatinfo, leftVoiceHolder, position);
					convertView.setTag(leftVoiceHolder);
					break;

				case 3:

					LeftLocationViewHolder leftLocationHolder = new LeftLocationViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_left_location, null);
					leftLocationHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					leftLocationHolder.mLocation = (TextView) convertView.findViewById(R.id.chat_item_tv_loc_tit);
					leftLocationHolder.mLocationPic = (ImageView) convertView.findViewById(R.id.chat_item_iv_loc_pic);
					leftLocationHolder.mLocationLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_loc_content);
					leftLocationHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
					leftLocationHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

					handlerLeftLocationMsgInfo(chatinfo, leftLocationHolder, position);
					convertView.setTag(leftLocationHolder);
					break;

				case 4:

					LeftFileViewHolder leftFileHolder = new LeftFileViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_left_file, null);

					leftFileHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					leftFileHolder.mFileIcon = (ImageView)convertView.findViewById(R.id.chat_item_iv_file_icon);
					leftFileHolder.mFileTitle = (TextView) convertView.findViewById(R.id.chat_item_tv_file_name);
					leftFileHolder.mFileDesc = (TextView) convertView.findViewById(R.id.chat_item_tv_file_desc);
					leftFileHolder.mFileProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_file_pb);
					leftFileHolder.mFileStatus = (TextView) convertView.findViewById(R.id.chat_item_tv_file_status);
					leftFileHolder.mFileLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_file_content);
					leftFileHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
					leftFileHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

					// The left file filler decides its status text from the send status and, for
					// status 1, from the file on disk.
					handlerLeftFileMsgInfo(chatinfo, leftFileHolder, position);
					convertView.setTag(leftFileHolder);

					break;

				case 6:

					LeftVideoViewHolder leftVideoHolder = new LeftVideoViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_left_video, null);

					leftVideoHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
					leftVideoHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_icon);
					leftVideoHolder.mVideoPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_video_pic);
					leftVideoHolder.mVideoLayout = (LinearLayout)convertView.findViewById(R.id.chat_item_layout_video_content);
					leftVideoHolder.mVideoLayoutProgressBar = (LinearLayout)convertView.findViewById(R.id.chat_item_layout_video_progress);
					leftVideoHolder.mVideoProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb_video);
					leftVideoHolder.mVideoStop = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_stop);
					leftVideoHolder.mVideoContinue = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_continue);
					leftVideoHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
					leftVideoHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

					handlerLeftVideoMsgInfo(chatinfo, leftVideoHolder, position);
					convertView.setTag(leftVideoHolder);

					break;

				// As on the right side, an unhandled media type leaves convertView null on this
				// branch.
				default:
					break;
				}

			}

		} else {
			// A recycled view is reused only when its tag's class matches the layout needed.
			// getItemViewType ignores the sender side, so the recycled view may come from the
			// other side and must then be replaced.
			LogUtil.i(TAG, "view is not null");
			if (chatinfo.getSendType() == 0) {

				int mMediaType = chatinfo.getMediaType();
				switch (mMediaType) {
				case 0:


					if (convertView.getTag() instanceof RightContentViewHolder) {
						// Logs the reused holder's class name, which shows which layout was
						// recycled.
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						RightContentViewHolder rightContentHolder = (RightContentViewHolder) convertView.getTag();
						HandlerRightContentMsgInfo(chatinfo, rightContentHolder, position);

					}else {
						// On a mismatch the recycled view is discarded, and a new one is inflated
						// and tagged exactly as in the first branch.
						RightContentViewHolder rightContentHolder = new RightContentViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_right_text, null);
						rightContentHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						rightContentHolder.mContent = (TextView) convertView.findViewById(R.id.chat_item_tv_content);
						rightContentHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						rightContentHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
						rightContentHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

						HandlerRightContentMsgInfo(chatinfo, rightContentHolder, position);
						convertView.setTag(rightContentHolder);

					}
					break;

				case 1:

					if (convertView.getTag() instanceof RightPictrueViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						RightPictrueViewHolder rightPictrueHolder = (RightPictrueViewHolder) convertView.getTag();

						// Reuse keeps the old child views. The filler resets images, status
						// widgets and listeners for the new message.
						HandlerRightPictrueMsgInfo(chatinfo, rightPictrueHolder, position);

					}else {
						RightPictrueViewHolder rightPictrueHolder = new RightPictrueViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_right_pic, null);
						rightPictrueHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						rightPictrueHolder.mPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_pic);
						rightPictrueHolder.mPictrueProgressBar = (TextView)convertView.findViewById(R.id.chat_item_pic_progress);
						rightPictrueHolder.mPictrueLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_pic_content);
						rightPictrueHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						rightPictrueHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
						rightPictrueHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

						HandlerRightPictrueMsgInfo(chatinfo, rightPictrueHolder, position);
						convertView.setTag(rightPictrueHolder);

					}
					break;

				case 2:

					if (convertView.getTag() instanceof RightVoiceViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						RightVoiceViewHolder rightVoiceHolder = (RightVoiceViewHolder) convertView.getTag();

						// The voice filler checks animState for this position again, so a reused
						// view restarts the playing animation when needed.
						HandlerRightVoiceMsgInfo(chatinfo, rightVoiceHolder, position);

					}else {
						RightVoiceViewHolder rightVoiceHolder = new RightVoiceViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_right_voice, null);
						rightVoiceHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						rightVoiceHolder.mVoice = (ImageView) convertView.findViewById(R.id.chat_item_iv_voice);
						rightVoiceHolder.mVoiceLength = (TextView) convertView.findViewById(R.id.chat_item_tv_voice);
						rightVoiceHolder.mVoiceLayoutContent = (LinearLayout) convertView.findViewById(R.id.chat_item_layout_voice_content);
						rightVoiceHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						rightVoiceHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
						rightVoiceHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

						HandlerRightVoiceMsgInfo(chatinfo, rightVoiceHolder, position);
						convertView.setTag(rightVoiceHolder);

					}
					break;

				case 3:

					if (convertView.getTag() instanceof RightLocationViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						RightLocationViewHolder rightLocationHolder = (RightLocationViewHolder) convertView.getTag();

						HandlerRightLocationMsgInfo(chatinfo, rightLocationHolder, position);

					}else {
						RightLocationViewHolder rightLocationHolder = new RightLocationViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_right_location, null);
						rightLocationHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						rightLocationHolder.mLocation = (TextView) convertView.findViewById(R.id.chat_item_tv_loc_tit);
						rightLocationHolder.mLocationPic = (ImageView) convertView.findViewById(R.id.chat_item_iv_loc_pic);
						rightLocationHolder.mLocationLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_loc_content);
						rightLocationHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						rightLocationHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
						rightLocationHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

						HandlerRightLocationMsgInfo(chatinfo, rightLocationHolder, position);
						convertView.setTag(rightLocationHolder);

					}
					break;

				case 4:

					if (convertView.getTag() instanceof RightFileViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						RightFileViewHolder rightFileHolder = (RightFileViewHolder) convertView.getTag();

						// The file filler rewrites the status text and bar for the new row on
						// every bind.
						HandlerRightFileMsgInfo(chatinfo, rightFileHolder, position);

					}else {
						RightFileViewHolder rightFileHolder = new RightFileViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_right_file, null);

						rightFileHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						rightFileHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.chat_item_iv_file_icon);
						rightFileHolder.mFileTitle = (TextView) convertView.findViewById(R.id.chat_item_tv_file_name);
						rightFileHolder.mFileDesc = (TextView) convertView.findViewById(R.id.chat_item_tv_file_desc);
						rightFileHolder.mFileProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_file_pb);
						rightFileHolder.mFileStatus = (TextView) convertView.findViewById(R.id.chat_item_tv_file_status);
						rightFileHolder.mFileLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_file_content);
						rightFileHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						rightFileHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
						rightFileHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

						HandlerRightFileMsgInfo(chatinfo, rightFileHolder, position);
						convertView.setTag(rightFileHolder);

					}
					break;

				case 6:

					if (convertView.getTag() instanceof RightVideoViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						RightVideoViewHolder rightVideoHolder = (RightVideoViewHolder) convertView.getTag();

						// Reusing a video view relies on the filler to set thumbnail, icon and
						// progress strip for the new message.
						HandlerRightVideoMsgInfo(chatinfo, rightVideoHolder, position);

					}else {
						RightVideoViewHolder rightVideoHolder = new RightVideoViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_right_video, null);

						rightVideoHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						rightVideoHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_icon);
						rightVideoHolder.mVideoPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_video_pic);
						rightVideoHolder.mVideoLayoutProgressBar = (LinearLayout)convertView.findViewById(R.id.chat_item_layout_video_progress);
						rightVideoHolder.mVideoProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb_video);
						rightVideoHolder.mVideoStop = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_stop);
						rightVideoHolder.mVideoContinue = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_continue);
						rightVideoHolder.mVideoLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_layout_video_content);
						rightVideoHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						rightVideoHolder.mItemProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb);
						rightVideoHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);

						HandlerRightVideoMsgInfo(chatinfo, rightVideoHolder, position);
						convertView.setTag(rightVideoHolder);

					}
					break;

				// For an unknown media type the recycled view is returned untouched, still showing
				// its previous row.
				default:
					break;
				}

			} else {
				int mMediaType = chatinfo.getMediaType();

				switch (mMediaType) {
				case 0:

					if (convertView.getTag() instanceof LeftContentViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						LeftContentViewHolder leftContentHolder = (LeftContentViewHolder) convertView.getTag();

						// The left filler sets the group name only when it should be visible, so a
						// reused view otherwise keeps its previous label state.
						handlerLeftContentMsgInfo(chatinfo, leftContentHolder, position);

					}else {
						LeftContentViewHolder leftContentHolder = new LeftContentViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_left_text, null);
						leftContentHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						leftContentHolder.mContent = (TextView) convertView.findViewById(R.id.chat_item_tv_content);
						leftContentHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						leftContentHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
						leftContentHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

						handlerLeftContentMsgInfo(chatinfo, leftContentHolder, position);
						convertView.setTag(leftContentHolder);

					}
					break;

				case 1:

					if (convertView.getTag() instanceof LeftPictrueViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						LeftPictrueViewHolder leftPictrueHolder = (LeftPictrueViewHolder) convertView.getTag();

						handlerLeftPictrueMsgInfo(chatinfo, leftPictrueHolder, position);

					}else {
						LeftPictrueViewHolder leftPictrueHolder = new LeftPictrueViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_left_pic, null);
						leftPictrueHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						leftPictrueHolder.mPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_pic);
						// Read as a ProgressBar here as well, matching the cast in the first
						// branch for left pictures.
						leftPictrueHolder.mPictrueProgressBar = (ProgressBar)convertView.findViewById(R.id.chat_item_pic_progress);
						leftPictrueHolder.mPictrueLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_pic_content);
						leftPictrueHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
						leftPictrueHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

						handlerLeftPictrueMsgInfo(chatinfo, leftPictrueHolder, position);
						convertView.setTag(leftPictrueHolder);

					}
					break;

				case 2:

					if (convertView.getTag() instanceof LeftVoiceViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						LeftVoiceViewHolder leftVoiceHolder = (LeftVoiceViewHolder) convertView.getTag();

						// As on the right, the left voice filler may start a download when the
						// local file is missing, even on reuse.
						handlerLeftVoiceMsgInfo(chatinfo, leftVoiceHolder, position);

					}else {
						LeftVoiceViewHolder leftVoiceHolder = new LeftVoiceViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_left_voice, null);
						leftVoiceHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						leftVoiceHolder.mVoice = (ImageView) convertView.findViewById(R.id.chat_item_iv_voice);
						leftVoiceHolder.mVoiceLength = (TextView) convertView.findViewById(R.id.chat_item_tv_voice);
						leftVoiceHolder.mVoiceLayoutContent = (LinearLayout) convertView.findViewById(R.id.chat_item_layout_voice_content);
						leftVoiceHolder.mItemStatus = (ImageView) convertView.findViewById(R.id.chat_item_iv_fail);
						leftVoiceHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
						leftVoiceHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

						handlerLeftVoiceMsgInfo(chatinfo, leftVoiceHolder, position);
						convertView.setTag(leftVoiceHolder);

					}
					break;

				case 3:

					if (convertView.getTag() instanceof LeftLocationViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						LeftLocationViewHolder leftLocationHolder = (LeftLocationViewHolder) convertView.getTag();

						// The location filler reparses the content on each bind. A short content
						// hides the label of the reused view.
						handlerLeftLocationMsgInfo(chatinfo, leftLocationHolder, position);

					}else {
						LeftLocationViewHolder leftLocationHolder = new LeftLocationViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_left_location, null);
						leftLocationHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						leftLocationHolder.mLocation = (TextView) convertView.findViewById(R.id.chat_item_tv_loc_tit);
						leftLocationHolder.mLocationPic = (ImageView) convertView.findViewById(R.id.chat_item_iv_loc_pic);
						leftLocationHolder.mLocationLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_loc_content);
						leftLocationHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
						leftLocationHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

						handlerLeftLocationMsgInfo(chatinfo, leftLocationHolder, position);
						convertView.setTag(leftLocationHolder);

					}
					break;

				case 4:

					if (convertView.getTag() instanceof LeftFileViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						LeftFileViewHolder leftFileHolder = (LeftFileViewHolder) convertView.getTag();

						// Reuse ends with the file filler rewriting status text and progress for
						// this message.
						handlerLeftFileMsgInfo(chatinfo, leftFileHolder, position);

					}else {
						LeftFileViewHolder leftFileHolder = new LeftFileViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_left_file, null);

						leftFileHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						leftFileHolder.mFileIcon = (ImageView)convertView.findViewById(R.id.chat_item_iv_file_icon);
						leftFileHolder.mFileTitle = (TextView) convertView.findViewById(R.id.chat_item_tv_file_name);
						leftFileHolder.mFileDesc = (TextView) convertView.findViewById(R.id.chat_item_tv_file_desc);
						leftFileHolder.mFileProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_file_pb);
						leftFileHolder.mFileStatus = (TextView) convertView.findViewById(R.id.chat_item_tv_file_status);
						leftFileHolder.mFileLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_file_content);
						leftFileHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
						leftFileHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

						handlerLeftFileMsgInfo(chatinfo, leftFileHolder, position);
						convertView.setTag(leftFileHolder);

					}
					break;

				case 6:

					if (convertView.getTag() instanceof LeftVideoViewHolder) {
						LogUtil.i(TAG, "holder is "+convertView.getTag().getClass().getSimpleName());
						LeftVideoViewHolder leftVideoHolder = (LeftVideoViewHolder) convertView.getTag();

						// The left video filler recreates the icon listener, which also makes the
						// icon clickable again after a paused binding.
						handlerLeftVideoMsgInfo(chatinfo, leftVideoHolder, position);

					}else {
						LeftVideoViewHolder leftVideoHolder = new LeftVideoViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_left_video, null);

						leftVideoHolder.mTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
						leftVideoHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_icon);
						leftVideoHolder.mVideoPictrue = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_video_pic);
						leftVideoHolder.mVideoLayout = (LinearLayout)convertView.findViewById(R.id.chat_item_layout_video_content);
						leftVideoHolder.mVideoLayoutProgressBar = (LinearLayout)convertView.findViewById(R.id.chat_item_layout_video_progress);
						leftVideoHolder.mVideoProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_pb_video);
						leftVideoHolder.mVideoStop = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_stop);
						leftVideoHolder.mVideoContinue = (ImageView) convertView.findViewById(R.id.chat_item_iv_video_continue);
						leftVideoHolder.mHead = (RoundedImageView) convertView.findViewById(R.id.chat_item_iv_head);
						leftVideoHolder.mGroupName = (TextView) convertView.findViewById(R.id.chat_group_name);

						handlerLeftVideoMsgInfo(chatinfo, leftVideoHolder, position);
						convertView.setTag(leftVideoHolder);

					}
					break;

				// As on the right, an unknown media type returns the recycled view unchanged.
				default:
					break;
				}

			}

		}

		// The returned view carries its holder as tag, which the next reuse check depends on. It
		// is null only when a new view was needed for an unhandled media type.
		return convertView;
	}

}
