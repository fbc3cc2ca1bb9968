/*
 * Event carrying only the kind of IM server failure, set once at construction.
 */
package com.bratanor.edusun.eventbus;

/**
 * IM服务器状态事件（连接、认证、数据同步的结果）
 */
public class ServerStatusEvent {

	public enum Type {
		connectFail, // 连接失败
		authFail, // 认证失败
		syncFail // 联系人或群组同步失败
	}

	private Type type;

	public ServerStatusEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
