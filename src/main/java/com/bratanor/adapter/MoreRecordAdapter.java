/*
 * Adapts a list of chat messages into list rows, showing the newest item first by reading the
 * backing list from the end. getView works out a sender label from the chat type and message
 * direction, then picks one of six content layouts from the message's media type. Image, voice,
 * file and video rows parse JSON held in the message content. Each row gets a MoreRecordListener
 * built from that parsed data, which previews, plays or opens it on click. The current user's
 * record is loaded once in the constructor and reused for every message with direction 0.
 */
package com.bratanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.file.FileInfo;
import com.bratanor.edusun.file.FileType;
import com.bratanor.edusun.file.FileUtil;
import com.bratanor.edusun.file.IntentBuilder;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.NativeImageLoader;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.util.VoiceProcess;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.MessageInfo;
import com.bratanor.xml.bean.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreRecordAdapter extends BaseAdapter {
	private List<MessageInfo> mListData;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Default sender label; it is kept as is unless a branch of the sender switch replaces it.
	 */
	private String name;
	/**
	 * Chat kind that drives the sender switch in getView: 1 is group chat, 2 is personal chat, and
	 * any other value keeps the default name.
	 */
	private int messageType;
	private ImageLoader imageLoader;
	private VoiceProcess voicePro;
	/**
	 * The logged-in user's record, used for messages with direction 0.
	 */
	private UserInfo info;
	/**
	 * Position of the voice row drawn as playing; -1 matches no row.
	 */
	private int pos = -1;

	public MoreRecordAdapter(Context context, String name, int type, ImageLoader imageloader, VoiceProcess voice) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.name = name;
		this.imageLoader = imageloader;
		this.messageType = type;
		this.voicePro = voice;
		this.mListData = new ArrayList<MessageInfo>();
		// Looks up the current user by the ID held in StaticData once per adapter, so a later
		// login change is not seen by an existing adapter.
		this.info = DbUtil.getDatabase(mContext, "").getUserInfoById(StaticData.getInstance().getUserID());
	}

	/**
	 * Copies the given list into the adapter's own list, so later changes to the caller's list do
	 * not affect the rows. It does not call notifyDataSetChanged, so the caller must do that to
	 * refresh the view. A null argument throws from addAll.
	 */
	public void setData(List<MessageInfo> messages) {
		mListData.clear();
		mListData.addAll(messages);
	}

	public int getCount() {
		return mListData.size();
	}

	/**
	 * Maps positions in reverse: with 5 messages, position 0 returns index 4 and position 4
	 * returns index 0, so the last message in the list is shown first.
	 */
	public Object getItem(int position) {
		return mListData.get(mListData.size() - position - 1);
	}

	/**
	 * Returns the row position, not the index in the backing list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageInfo messageInfo = (MessageInfo) getItem(position);
		ViewHolder holder;
		// Inflates and caches view lookups only for new rows; recycled rows reuse the ViewHolder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.morercd_listitem, null);
			holder = new ViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.morercd_name);
			holder.time_tv = (TextView) convertView.findViewById(R.id.morercd_time);
			holder.text_tv = (TextView) convertView.findViewById(R.id.morercd_text);
			holder.img_layout = (RelativeLayout) convertView.findViewById(R.id.morercd_layout_img);
			holder.img_img = (RoundedImageView) convertView.findViewById(R.id.morercd_img);
			holder.video_layout = (RelativeLayout) convertView.findViewById(R.id.morercd_layout_video);
			holder.video_img = (RoundedImageView) convertView.findViewById(R.id.morercd_msg_video);
			holder.video_play = (ImageView) convertView.findViewById(R.id.conver_play_video);
			holder.voice_lay = (LinearLayout) convertView.findViewById(R.id.morercd_layout_voice);
			holder.voice_img = (ImageView) convertView.findViewById(R.id.voice_img);
			holder.span_tv = (TextView) convertView.findViewById(R.id.tv_span);
			holder.location_lay = (RelativeLayout) convertView.findViewById(R.id.morercd_layout_location);
			holder.location_img = (ImageView) convertView.findViewById(R.id.location_img);
			holder.location_tv = (TextView) convertView.findViewById(R.id.morercd_loc_add);
			holder.file_icon = (ImageView) convertView.findViewById(R.id.conver_msg_file_img);
			holder.file_name = (TextView) convertView.findViewById(R.id.conver_msg_file_name);
			holder.file_size = (TextView) convertView.findViewById(R.id.conver_msg_file_size);
			holder.file_status = (TextView) convertView.findViewById(R.id.conver_msg_file_status);
			holder.file_prg = (ProgressBar) convertView.findViewById(R.id.conver_msg_file_prg);
			holder.file_lay = (RelativeLayout) convertView.findViewById(R.id.morercd_layout_file);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String sendName = name;
		// Sender label: for direction 1 the message's user is looked up; for direction 0 the
		// current user's own record is used.
		switch (messageType) {
		case 1:// 群聊
			if (messageInfo.getDirectiom() == 1) {
				UserInfo info = DbUtil.getInstance().getUserInfoById(messageInfo.getUserId());
				if (info != null) {
					// A teacher is shown by their own real name. Other roles are shown by the names
					// of their students in this group's class.
					if (info.getRoleId() == UserInfo.ROLE_TEACHER) {
						sendName = info.getRealName();
					} else {
						GroupInfo group = DbUtil.getInstance().getGroupInfoById(messageInfo.getGroupId());
						if (group != null && !StringUtil.isEmpty(group.getClassId()) && !ListUtils.isEmpty(info.getStudents())) {
							for (int i = 0; i < info.getStudents().size(); i++) {
								if (group.getClassId().equals(info.getStudents().get(i).getClsId())) {
									// The first matching student replaces the default name with an
									// empty string, and each match is then appended. A space
									// follows each match unless it is the last entry in the
									// student list. If no student matches, the default name stays.
									if (sendName.equals(name)) {
										sendName = "";
									}
									sendName += info.getStudents().get(i).getRealName();
									if (i < info.getStudents().size() - 1) {
										sendName += " ";
									}
								}
							}
						} else {
							sendName = info.getRealName();
						}
					}
				} else {
					// Shows the raw user ID when the sender is not in the local database.
					sendName = messageInfo.getUserId()+"";
				}
			} else if (messageInfo.getDirectiom() == 0) {
				// Same labelling rule as above, but applied to the current user's own record.
				if (this.info.getRoleId() == UserInfo.ROLE_TEACHER) {
					sendName = this.info.getRealName();
				} else {
					GroupInfo group = DbUtil.getInstance().getGroupInfoById(messageInfo.getGroupId());
					if (group != null && !StringUtil.isEmpty(group.getClassId()) && !ListUtils.isEmpty(this.info.getStudents())) {
						for (int i = 0; i < this.info.getStudents().size(); i++) {
							if (group.getClassId().equals(this.info.getStudents().get(i).getClsId())) {
								if (sendName.equals(name)) {
									sendName = "";
								}
								sendName += this.info.getStudents().get(i).getRealName();
								if (i < this.info.getStudents().size() - 1) {
									sendName += " ";
								}
							}
						}
					} else {
						sendName = this.info.getRealName();
					}
				}
			}
			break;
		case 2:// 个人聊天
			// In personal chat only the user's own messages are relabelled; incoming ones keep the
			// name given to the constructor.
			if (messageInfo.getDirectiom() == 0) {
				sendName = info.getRealName();
			}
			break;
		}
		// Every branch sets all six content containers, because a recycled row may still show the
		// layout of a different media type.
		switch (messageInfo.getMediaType()) {
		case 0:// text
			holder.text_tv.setVisibility(View.VISIBLE);
			holder.img_layout.setVisibility(View.GONE);
			holder.location_lay.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			holder.file_lay.setVisibility(View.GONE);
			holder.voice_lay.setVisibility(View.GONE);
			holder.text_tv.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, messageInfo.getContent(), 40, 40, false));
			break;
		case 1:// image
			holder.img_layout.setVisibility(View.VISIBLE);
			holder.text_tv.setVisibility(View.GONE);
			holder.location_lay.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			holder.file_lay.setVisibility(View.GONE);
			holder.voice_lay.setVisibility(View.GONE);
			String pictureURL = null;
			String path = null;
			try {
				JSONObject jsonObj = new JSONObject(messageInfo.getContent());
				// An absent "url" reads as empty, so "path" is checked next. A remote url must
				// contain "http" to be loaded.
				if (!StringUtil.isEmpty(jsonObj.optString("url")) && jsonObj.optString("url").contains("http")) {
					pictureURL = jsonObj.getString("url");
					// Thumbnail edge = (screen width - 50) / 2. For example, 1080 px gives 515, so
					// the request is url + "_515_515". The cast needs mContext to be an Activity;
					// otherwise the exception is caught and the fail image is shown.
					int width = (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - 50) / 2;
					imageLoader.DisplayImage(pictureURL + "_" + width + "_" + width, R.drawable.chat_image_default_round, holder.img_img);
				} else if (!StringUtil.isEmpty(jsonObj.getString("path")) && FileUtils.checkFilePathExists(jsonObj.getString("path"))) {
					path = jsonObj.getString("path");
					// Local thumbnails use a third of the width instead: 1080 px gives (1030) / 3
					// = 343.
					int width = (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - 50) / 3;
					holder.img_img.setImageBitmap(PhotoProcess.getSmallPhoto(path, width, width));
				} else {
					holder.img_img.setImageResource(R.drawable.chat_image_fail_round);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.img_img.setImageResource(R.drawable.chat_image_fail_round);
			}
			// Either value may still be null here; the listener prefers an existing local path
			// over the URL.
			holder.img_layout.setOnClickListener(new MoreRecordListener(mContext, pictureURL, path, position));
			break;
		case 2:// voice
			holder.voice_lay.setVisibility(View.VISIBLE);
			holder.text_tv.setVisibility(View.GONE);
			holder.img_layout.setVisibility(View.GONE);
			holder.location_lay.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			holder.file_lay.setVisibility(View.GONE);
			String voicePath = null;
			String voiceUrl = null;
			try {
				JSONObject jsonObj = new JSONObject(messageInfo.getContent());
				// Shows the "length" value followed by a double-quote mark. For example, 5 shows
				// as 5".
				holder.span_tv.setText(jsonObj.getInt("length") + "\"");
				// "path" is read before "url", so if "url" is missing the listener gets the path
				// and a null URL.
				voicePath = jsonObj.getString("path");
				voiceUrl = jsonObj.getString("url");
				// Only the row matching pos, while VoiceProcess reports playback, gets the running
				// animation. That animation is handed to VoiceProcess so it can be controlled
				// during playback.
				if (pos == position) {
					if (voicePro.isPlay()) {
						holder.voice_img.setBackgroundResource(R.drawable.speak_right_anim);
						AnimationDrawable anim = (AnimationDrawable) holder.voice_img.getBackground();
						anim.start();
						voicePro.setVoiceAnimation(anim);
					} else {
						holder.voice_img.setBackgroundResource(R.drawable.chat_voice_left_3);
					}
				} else {
					holder.voice_img.setBackgroundResource(R.drawable.chat_voice_left_3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.voice_img.setBackgroundResource(R.drawable.chat_voice_left_3);
			}
			holder.voice_lay.setOnClickListener(new MoreRecordListener(mContext, voicePro, holder.voice_img, voicePath, voiceUrl, position));
			break;
		case 3:// location
			holder.location_lay.setVisibility(View.VISIBLE);
			holder.text_tv.setVisibility(View.GONE);
			holder.img_layout.setVisibility(View.GONE);
			holder.voice_lay.setVisibility(View.GONE);
			holder.file_lay.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			String location = messageInfo.getContent();
			try {
				if (StringUtil.isEmpty(location)) {
					holder.location_tv.setVisibility(View.GONE);
				} else {
					// Shows the third comma-separated field. For example, "a,b,c" shows "c".
					// Content with fewer than three fields throws, and the catch hides the label.
					holder.location_tv.setText(location.split(",")[2]);
				}
				holder.location_img.setImageResource(R.drawable.map);
			} catch (Exception e) {
				e.printStackTrace();
				holder.location_tv.setVisibility(View.GONE);
				holder.location_img.setImageResource(R.drawable.map);
			}
			// The raw location content is passed in the path slot; onClick hands it to the map
			// screen.
			holder.location_lay.setOnClickListener(new MoreRecordListener(mContext, null, messageInfo.getContent(), position));
			break;
		case 4:// file
			holder.file_lay.setVisibility(View.VISIBLE);
			holder.text_tv.setVisibility(View.GONE);
			holder.img_layout.setVisibility(View.GONE);
			holder.voice_lay.setVisibility(View.GONE);
			holder.location_lay.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			// getFileInfo always returns a FileInfo, but any field whose parsing failed is left
			// unset.
			FileInfo fInfo = getFileInfo(messageInfo);
			try {
				holder.file_icon.setImageDrawable(fInfo.getIcon());
				holder.file_name.setText(fInfo.getName());
				holder.file_size.setText(FileUtils.getFileSize(fInfo.getSize()));
				// Send state 0 only hides the progress bar. State 1 labels the file downloaded
				// when the local path exists, and otherwise not downloaded. State 2 is always
				// shown as not downloaded.
				if (messageInfo.getSendSuccess() == 0) {
					holder.file_prg.setVisibility(View.GONE);
				}
				if (messageInfo.getSendSuccess() == 1) {
					if (!StringUtil.isEmpty(fInfo.getPath()) && FileUtils.checkFilePathExists(fInfo.getPath())) {
						holder.file_status.setText("已下载");
					} else {
						holder.file_status.setText("未下载");
						holder.file_prg.setVisibility(View.GONE);
					}
				}
				if (messageInfo.getSendSuccess() == 2) {
					holder.file_status.setText("未下载");
					holder.file_prg.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.file_lay.setOnClickListener(new MoreRecordListener(mContext, fInfo));
			break;
		case 6:// video
			holder.text_tv.setVisibility(View.GONE);
			holder.img_layout.setVisibility(View.GONE);
			holder.voice_lay.setVisibility(View.GONE);
			holder.location_lay.setVisibility(View.GONE);
			holder.file_lay.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.VISIBLE);
			FileInfo vInfo = getVideoInfo(messageInfo);
			try {
				// A local file that exists gives a thumbnail and the play icon. Otherwise a
				// placeholder and the download icon are shown.
				if (!StringUtil.isEmpty(vInfo.getPath()) && FileUtils.checkFilePathExists(vInfo.getPath())) {
					NativeImageLoader.getInstance().loadNativeBitmap(mContext, vInfo.getPath(), holder.video_img, 0, 0);
					holder.video_play.setImageResource(R.drawable.video_play_btn_smal);
				} else {
					holder.video_img.setImageResource(R.drawable.video_conversation_btn);
					holder.video_play.setImageResource(R.drawable.video_download_btn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Registered on the play button, not the container, matching the conver_play_video
			// case in onClick.
			holder.video_play.setOnClickListener(new MoreRecordListener(mContext, vInfo));
			break;
		}
		holder.name_tv.setText(sendName);
		holder.time_tv.setText(messageInfo.getTimeTag());
		return convertView;
	}

	/**
	 * Builds a FileInfo for a video message. Fields set before a parse error are kept, so a result
	 * can be partly filled. Direction 0 reads path, optional url, size and name, and takes the
	 * type from the name with no icon. Other directions split on send state: state 0 has a local
	 * path, and any other state has only a URL.
	 */
	private FileInfo getVideoInfo(MessageInfo messageInfo) {
		FileInfo fInfo;
		String content = messageInfo.getContent();
		if (messageInfo.getDirectiom() == 0) {
			fInfo = new FileInfo();
			try {
				JSONObject json = new JSONObject(content);
				fInfo.setPath(json.getString("path"));
				// A missing "url" becomes an empty string instead of an exception, so the later
				// fields are still read.
				if (json.has("url")) {
					fInfo.setUrl(json.getString("url"));
				} else {
					fInfo.setUrl("");
				}
				fInfo.setSize(json.getLong("size"));
				fInfo.setName(json.getString("name"));
				fInfo.setType(FileType.getFileType(new File(json.getString("name"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			fInfo = new FileInfo();
			if (messageInfo.getSendSuccess() == 0) {
				try {
					JSONObject json = new JSONObject(content);
					fInfo.setName(json.getString("name"));
					fInfo.setSize(json.getLong("size"));
					fInfo.setPath(json.getString("path"));
					// A missing URL is tolerated for the local-path case, keeping name, size and
					// path already set.
					try {
						fInfo.setUrl(json.getString("url"));
					} catch (Exception e1) {
						fInfo.setUrl("");
						e1.printStackTrace();
					}
					String tp = FileUtil.getFileType(new File(json.getString("path")));
					Drawable drawable = FileUtil.getChatFileDrawable(mContext, fInfo.getPath(), tp);
					fInfo.setIcon(drawable);
					fInfo.setType(tp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject json = new JSONObject(content);
					fInfo.setUrl(json.getString("url"));
					fInfo.setName(json.getString("name"));
					fInfo.setSize(json.getLong("size"));
					String tp = FileType.getFileType(new File(json.getString("name")));
					// No local copy exists in this branch, so "-1" is passed in place of a path.
					Drawable drawable = FileUtil.getChatFileDrawable(mContext, "-1", tp);
					fInfo.setIcon(drawable);
					fInfo.setType(tp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fInfo;
	}

	/**
	 * Builds a FileInfo for a file message, with the same direction and send-state split as
	 * getVideoInfo. The direction-0 branch sets no type and swallows parse errors without logging.
	 */
	private FileInfo getFileInfo(MessageInfo messageInfo) {
		FileInfo fInfo;
		String content = messageInfo.getContent();
		if (messageInfo.getDirectiom() == 0) {
			fInfo = new FileInfo();
			try {
				JSONObject json = new JSONObject(content);
				// The file's type and icon are derived from the local path before any FileInfo
				// field is set. A failure here leaves the whole FileInfo empty.
				File file = new File(json.getString("path"));
				String tp = FileUtil.getFileType(file);
				Drawable drawable = FileUtil.getChatFileDrawable(mContext, json.getString("path"), tp);
				fInfo.setName(json.getString("name"));
				fInfo.setSize(json.getLong("size"));
				fInfo.setPath(json.getString("path"));
				fInfo.setIcon(drawable);
			} catch (Exception e) {
			}
		} else {
			fInfo = new FileInfo();
			if (messageInfo.getSendSuccess() == 0) {
				try {
					JSONObject json = new JSONObject(content);
					fInfo.setName(json.getString("name"));
					fInfo.setSize(json.getLong("size"));
					fInfo.setPath(json.getString("path"));
					File file = new File(fInfo.getPath());
					String tp = FileUtil.getFileType(file);
					Drawable drawable = FileUtil.getChatFileDrawable(mContext, fInfo.getPath(), tp);
					fInfo.setIcon(drawable);
					fInfo.setType(tp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject json = new JSONObject(content);
					fInfo.setUrl(json.getString("url"));
					fInfo.setName(json.getString("name"));
					fInfo.setSize(json.getLong("size"));
					// The type is the text after the last dot in the name. For example,
					// "report.pdf" gives "pdf". A name with no dot gives lastIndexOf -1 + 1 = 0,
					// so the whole name is used.
					String tp = json.getString("name");
					tp = tp.substring(tp.lastIndexOf(".") + 1);
					Drawable drawable = FileUtil.getChatFileDrawable(mContext, "-1", tp);
					fInfo.setIcon(drawable);
					fInfo.setType(tp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fInfo;
	}

	/**
	 * Holds the row's looked-up views so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public TextView name_tv;
		public TextView time_tv;
		public TextView text_tv;
		public RoundedImageView img_img;
		public RelativeLayout img_layout;
		public RoundedImageView video_img;
		public ImageView video_play;
		public RelativeLayout video_layout;
		public LinearLayout voice_lay;
		public ImageView voice_img;
		public TextView span_tv;
		public RelativeLayout location_lay;
		public ImageView location_img;
		public TextView location_tv;
		public RelativeLayout file_lay;
		public ImageView file_icon;
		public TextView file_name;
		public TextView file_size;
		public TextView file_status;
		public ProgressBar file_prg;
	}

	/**
	 * One class serves every row kind. Each constructor fills only the fields its case uses, and
	 * onClick picks the case from the clicked view's ID.
	 */
	public class MoreRecordListener implements View.OnClickListener {
		private Context mContext;
		private String url;
		private String path;
		private VoiceProcess mVoiceProcess;
		private ImageView voiceImage;
		private String voicePath;
		private String voiceUrl;
		private int position;
		private FileInfo mFileInfo;

		/**
		 * Used for image rows, which pass a URL and local path, and for location rows, which pass
		 * the content as path.
		 */
		public MoreRecordListener(Context context, String url, String path, int position) {
			mContext = context;
			this.url = url;
			this.path = path;
			this.position = position;
		}

		public MoreRecordListener(Context context, VoiceProcess voicePro, ImageView img, String voicePath, String voiceUrl, int position) {
			mContext = context;
			mVoiceProcess = voicePro;
			voiceImage = img;
			this.voicePath = voicePath;
			this.voiceUrl = voiceUrl;
			this.position = position;
		}

		/**
		 * Used for file and video rows; position is left at its default of 0.
		 */
		public MoreRecordListener(Context context, FileInfo fileInfo) {
			mContext = context;
			mFileInfo = fileInfo;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.morercd_layout_img:
				// A local image that exists is previewed with "0", and otherwise the URL is
				// previewed with "1". If neither exists, nothing happens.
				if (!StringUtil.isEmpty(path) && FileUtils.checkFilePathExists(path)) {
					String curentImgPath = path;
					UIHelper.showImagePagerPreview(mContext, new String[] { curentImgPath }, 0, "0", position);
				} else if (!StringUtil.isEmpty(url)) {
					UIHelper.showImagePagerPreview(mContext, new String[] { url }, 0, "1", position);
				}
				break;
			case R.id.morercd_layout_voice:
				String curentVoicePath = "";
				// A local voice file wins. Otherwise the URL is downloaded under a name made from
				// the current seconds, so 12345678 ms gives "12345", and playback starts from that
				// name under VoiceProcess.FILE_PATH. With neither a path nor a URL, the click does
				// nothing.
				if (!StringUtil.isEmpty(voicePath) && FileUtils.checkFilePathExists(voicePath)) {
					curentVoicePath = voicePath;
				} else if (!StringUtil.isEmpty(voiceUrl)) {
					String voiceName = String.valueOf(System.currentTimeMillis() / 1000);
					mVoiceProcess.downLoadVoice(voiceUrl, voiceName);
					curentVoicePath = VoiceProcess.FILE_PATH + voiceName;
				} else {
					break;
				}
				mVoiceProcess.playRecordVoice(curentVoicePath, voiceImage, 1, position);
				break;
			case R.id.morercd_layout_location:
				UIHelper.showMap(mContext, 2, path);
				break;
			case R.id.morercd_layout_file:
				try {
					// Opens the file only when the local copy exists; otherwise it shows a toast
					// asking the user to download it first. A null FileInfo throws and is caught.
					if (!StringUtil.isEmpty(mFileInfo.getPath()) && FileUtils.checkFilePathExists(mFileInfo.getPath())) {
						IntentBuilder.viewFile(mContext, mFileInfo.getPath());
					} else {
						ToastUtil.makeText(mContext, "请先下载文件", false).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.conver_play_video:
				try {
					// Same check as for files, but with a toast asking the user to download the
					// video first.
					if (!StringUtil.isEmpty(mFileInfo.getPath()) && FileUtils.checkFilePathExists(mFileInfo.getPath())) {
						IntentBuilder.viewFile(mContext, mFileInfo.getPath());
					} else {
						ToastUtil.makeText(mContext, "请先下载视频", false).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
