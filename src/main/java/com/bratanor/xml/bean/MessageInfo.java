/*
 * One stored chat message, with ids, direction, type codes, content and status as plain fields.
 * The ints carry the codes noted on each field. DbUtilTest writes these through
 * DbUtil.addMessageInfo and reads them back per user, newest first.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 聊天消息（sun_message表的一行）
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String msgId;// 消息id
	private String userId;// 用户id
	/**
	 * DbUtilTest leaves this as an empty string, not null, for single-chat messages whose
	 * messageType is 2.
	 */
	private String groupId;// 群id
	private int directiom;// 方向 0：发出，1：收到
	/**
	 * Kept as text; in DbUtilTest two timestamps that differ only in their last digit decide the
	 * order in which a page is returned.
	 */
	private String timeTag;// 时间戳
	private int userType;// 用户类型
	private int messageType;// 消息类型 1：群聊，2：单聊
	private String content;// 内容
	private int mediaType;// 媒体类型 0：文本
	private int sendSuccess;// 发送状态
	/**
	 * One field holds either a duration or a progress value, per its note, so its meaning depends
	 * on the message's media type.
	 */
	private int timeSpan;// 时长/进度
	/**
	 * A plain int; nothing here limits it to 0 or 1.
	 */
	private int unreadFlag;// 未读标识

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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getDirectiom() {
		return directiom;
	}

	public void setDirectiom(int directiom) {
		this.directiom = directiom;
	}

	public String getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(String timeTag) {
		this.timeTag = timeTag;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getSendSuccess() {
		return sendSuccess;
	}

	public void setSendSuccess(int sendSuccess) {
		this.sendSuccess = sendSuccess;
	}

	public int getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(int timeSpan) {
		this.timeSpan = timeSpan;
	}

	public int getUnreadFlag() {
		return unreadFlag;
	}

	public void setUnreadFlag(int unreadFlag) {
		this.unreadFlag = unreadFlag;
	}
}
