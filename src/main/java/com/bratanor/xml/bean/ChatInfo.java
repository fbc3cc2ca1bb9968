/*
 * One chat message as shown on screen, passed between Android components as a Parcelable. The
 * fields hold the sender, the text, picture and voice addresses with their local paths, type
 * codes, send and read state, both conversation ids, a MsgDate and a FileInfo. writeToParcel and
 * CREATOR handle the same fields in the same order. getReceiveId picks the conversation id by
 * msgType.
 */
package com.bratanor.xml.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratanor.edusun.file.FileInfo;
import com.bratanor.util.MsgDate;

/**
 * 聊天界面的一条消息。msgType: 1 群聊（会话id为gidsStr），2 单聊（会话id为ridsStr）
 */
public class ChatInfo implements Parcelable {
	private String msgId;
	private String userId;
	private String name;
	private String head;
	private String content;
	private String pictureUrl;
	private String picturePath;
	private String voiceUrl;
	private String voicePath;
	private int voiceLen;
	private int mediaType;
	private int msgType;
	private int sendType;
	private int sendStatus;
	private int read;
	private int filePrg;
	private String gidsStr;
	private String ridsStr;
	private String optStr;
	private MsgDate msgDate;
	private FileInfo fInfo;
	/**
	 * isHistory and isResend have only setters here; they still survive a parcel round trip, as 1
	 * or 0.
	 */
	private boolean isHistory;
	private boolean isResend;

	/**
	 * CREATOR needs this constructor: it builds an empty instance and then fills the fields
	 * directly.
	 */
	public ChatInfo() {
	}

	/** 会话id：群聊为群id，单聊为对方id */
	public String getReceiveId() {
		// Any msgType other than 1 returns ridsStr, so a message whose type was never set (0) is
		// treated as a single chat.
		return msgType == 1 ? gidsStr : ridsStr;
	}

	/**
	 * Alias of getReceiveId, so all messages of one conversation share this id whatever their
	 * msgId.
	 */
	public String getId() {
		return getReceiveId();
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public int getVoiceLen() {
		return voiceLen;
	}

	public void setVoiceLen(int voiceLen) {
		this.voiceLen = voiceLen;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getFilePrg() {
		return filePrg;
	}

	public void setFilePrg(int filePrg) {
		this.filePrg = filePrg;
	}

	public String getGidsStr() {
		return gidsStr;
	}

	public void setGidsStr(String gidsStr) {
		this.gidsStr = gidsStr;
	}

	public String getRidsStr() {
		return ridsStr;
	}

	public void setRidsStr(String ridsStr) {
		this.ridsStr = ridsStr;
	}

	public String getOptStr() {
		return optStr;
	}

	public void setOptStr(String optStr) {
		this.optStr = optStr;
	}

	public MsgDate getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(MsgDate msgDate) {
		this.msgDate = msgDate;
	}

	public FileInfo getFInfo() {
		return fInfo;
	}

	public void setFInfo(FileInfo fInfo) {
		this.fInfo = fInfo;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public void setIsResend(boolean isResend) {
		this.isResend = isResend;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes is the format: createFromParcel reads the same fields in the same
		// order. Adding, removing or moving a write here needs the same change there, or every
		// later field is read from the wrong slot.
		dest.writeString(msgId);
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(head);
		dest.writeString(content);
		dest.writeString(pictureUrl);
		dest.writeString(picturePath);
		dest.writeString(voiceUrl);
		dest.writeString(voicePath);
		dest.writeInt(voiceLen);
		dest.writeInt(mediaType);
		dest.writeInt(msgType);
		dest.writeInt(sendType);
		dest.writeInt(sendStatus);
		dest.writeInt(read);
		dest.writeInt(filePrg);
		dest.writeString(gidsStr);
		dest.writeString(ridsStr);
		dest.writeString(optStr);
		// MsgDate is flattened into its date string and a show flag; a null msgDate writes a null
		// string and 0.
		dest.writeString(msgDate == null ? null : msgDate.getDate());
		dest.writeInt(msgDate != null && msgDate.getShowOrNot() ? 1 : 0);
		// Uses Java serialization, so FileInfo and everything it refers to must be serializable,
		// or the write fails at run time.
		dest.writeSerializable(fInfo);
		// Booleans go out as 1 or 0 because the reader turns them back by comparing the int with
		// 1.
		dest.writeInt(isHistory ? 1 : 0);
		dest.writeInt(isResend ? 1 : 0);
	}

	/**
	 * The Parcelable contract looks up this static field to rebuild instances.
	 */
	public static final Parcelable.Creator<ChatInfo> CREATOR = new Parcelable.Creator<ChatInfo>() {
		@Override
		public ChatInfo createFromParcel(Parcel in) {
			ChatInfo info = new ChatInfo();
			info.msgId = in.readString();
			info.userId = in.readString();
			info.name = in.readString();
			info.head = in.readString();
			info.content = in.readString();
			info.pictureUrl = in.readString();
			info.picturePath = in.readString();
			info.voiceUrl = in.readString();
			info.voicePath = in.readString();
			info.voiceLen = in.readInt();
			info.mediaType = in.readInt();
			info.msgType = in.readInt();
			info.sendType = in.readInt();
			info.sendStatus = in.readInt();
			info.read = in.readInt();
			info.filePrg = in.readInt();
			info.gidsStr = in.readString();
			info.ridsStr = in.readString();
			info.optStr = in.readString();
			// The date and the show flag are both read even when the date is null, so the read
			// position stays in step with the writer.
			String date = in.readString();
			boolean show = in.readInt() == 1;
			// A null date leaves msgDate null. For example, a MsgDate whose date is null comes
			// back as no MsgDate at all, and its show flag is dropped.
			if (date != null) {
				info.msgDate = new MsgDate();
				info.msgDate.setMsgDate(date);
				info.msgDate.setShowOrNot(show);
			}
			// The cast is needed because readSerializable returns Serializable; a null fInfo comes
			// back as null.
			info.fInfo = (FileInfo) in.readSerializable();
			info.isHistory = in.readInt() == 1;
			info.isResend = in.readInt() == 1;
			return info;
		}

		@Override
		public ChatInfo[] newArray(int size) {
			// Parcel uses this when reading arrays of ChatInfo; the elements start as null.
			return new ChatInfo[size];
		}
	};
}
