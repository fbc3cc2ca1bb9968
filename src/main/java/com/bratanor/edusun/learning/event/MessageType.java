/*
 * Wraps one immutable int, set once in the constructor and read back through getType.
 */
package com.bratanor.edusun.learning.event;

/**
 * EventBus事件：某类通知已读，订阅者据此清除对应的未读标记（1班级通知，2学校通知）
 */
public class MessageType {

	private final int type;

	public MessageType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
