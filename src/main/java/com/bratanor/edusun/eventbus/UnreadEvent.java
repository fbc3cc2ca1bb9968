/*
 * Event carrying only an integer unread type, fixed at construction.
 */
package com.bratanor.edusun.eventbus;

/**
 * 未读提醒事件，type 与 Unread 的类型相同（如 10001 新的朋友）
 */
public class UnreadEvent {

	private int type;

	public UnreadEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
