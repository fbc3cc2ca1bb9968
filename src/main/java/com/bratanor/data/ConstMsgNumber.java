package com.bratanor.data;

/**
 * 消息类型
 *
 */
public class ConstMsgNumber {
	/**
	 * 聊天
	 */
	public static final int TYPE_CHAT = 10000;
	
}
