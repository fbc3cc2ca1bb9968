/*
 * Used both as a query key and as a result row for unread reminders. Unread(type) leaves id null
 * and num 0, which is how a type-wide lookup is formed. Unread(type, id) narrows it to one object.
 */
package com.bratanor.edusun.model;

/**
 * 未读提醒：某类型（type）下某对象（id，可为空）的未读数量
 */
public class Unread {
	private int type;// 提醒类型
	private String id;// 对象id
	private int num;// 未读数量

	public Unread() {
	}

	public Unread(int type) {
		this.type = type;
	}

	public Unread(int type, String id) {
		this.type = type;
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
