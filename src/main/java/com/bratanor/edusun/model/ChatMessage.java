/*
 * Holds one entry of the conversation list as a plain serializable bean: who the latest message is
 * from and to, the name and avatar to show, message and media types, content and time. It has no
 * logic. Time is kept as a string, and msgType separates group from one-to-one chats.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;

/**
 * 会话列表的一项：与某人或某群的最近一条消息（chat_message表的一行）
 */
public class ChatMessage implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String toId;// 接收者id
	private String fromId;// 会话对象id（用户id或群id）
	private String name;// 会话对象名称
	private String head;// 会话对象头像
	private int msgType;// 消息类型 1：群聊，2：单聊
	private int mediaType;// 媒体类型
	private String content;// 内容
	private String time;// 时间

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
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

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
