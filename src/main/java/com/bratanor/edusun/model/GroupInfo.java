/*
 * Holds one chat group as a serializable bean. It covers identity, owner, avatar, chat background,
 * receive mode, modification time, the school and class it belongs to, and its members. Each field
 * is a plain value copied in and out with no checks.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;
import java.util.List;

/**
 * 群信息（班级群的classId不为空）
 */
public class GroupInfo implements Serializable {
	/**
	 * Fixed at 1 so serialized groups stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 群id
	private String name;// 群名称
	private String ownerId;// 群主id
	private String photoUrl;// 群头像
	private String bg;// 聊天背景
	private int receive;// 消息接收方式
	/**
	 * Kept as a long and set as given; the class does no conversion.
	 */
	private long modification;// 修改时间
	private String classId;// 班级id
	private String schId;// 学校id
	private String description;// 描述
	private String affliation;// 本人在群中的身份
	private boolean memberOnly;// 是否仅成员可进
	private List<GroupMemberInfo> memberList;// 成员列表

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getReceive() {
		return receive;
	}

	public void setReceive(int receive) {
		this.receive = receive;
	}

	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSchId() {
		return schId;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	/**
	 * Description, affiliation and member-only have setters but no getters, so they can be filled
	 * but not read through this class.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setAffliation(String affliation) {
		this.affliation = affliation;
	}

	public void setMemberOnly(boolean memberOnly) {
		this.memberOnly = memberOnly;
	}

	public List<GroupMemberInfo> getMemberList() {
		return memberList;
	}

	/**
	 * The list reference is stored as given. GroupMemberInfo is also Serializable, so members
	 * travel with the group when the list type itself is serializable.
	 */
	public void setMemberList(List<GroupMemberInfo> memberList) {
		this.memberList = memberList;
	}
}
