/*
 * Holds a moment's detail text and its comment tree. CREPLY keeps the text and a list of Reply.
 * Each Reply keeps its author, text, time, parent id and its own list of CHILD replies. The list
 * getters return the stored list itself, so a caller's changes show in this object.
 */
package com.bratanor.xml.bean;

import java.util.List;

/**
 * 动态详情的评论列表（EDU9005的返回）
 */
public class CREPLY {
	private String CNT;// 动态内容
	private List<Reply> REPLY;// 评论列表

	/**
	 * Returns the outer CNT, the detail text; Reply has a CNT of its own that holds one comment's
	 * text.
	 */
	public String getDetailContent() {
		return CNT;
	}

	public List<Reply> getReplyList() {
		return REPLY;
	}

	/**
	 * 一条评论
	 */
	public class Reply {
		private String REPID;// 评论id
		private String REPUID;// 评论人id
		private String REPNM;// 评论人名称
		private String HDURL;// 评论人头像
		private String PID;// 所属评论id，"0"为直接评论动态
		private String CNT;// 评论内容
		private String CRETM;// 评论时间
		private String REPNAME;// 被回复人名称
		/**
		 * Inside Reply the field and the element type share the name CHILD; the generic still
		 * names the type, and the field is reached through getChildList and setChildList.
		 */
		private List<CHILD> CHILD;// 回复列表

		public void setReplyId(String replyId) {
			REPID = replyId;
		}

		public String getREPUID() {
			return REPUID;
		}

		public void setREPUID(String rEPUID) {
			REPUID = rEPUID;
		}

		public String getREPNM() {
			return REPNM;
		}

		public void setREPNM(String rEPNM) {
			REPNM = rEPNM;
		}

		public String getHDURL() {
			return HDURL;
		}

		public void setHDURL(String hDURL) {
			HDURL = hDURL;
		}

		public void setPID(String pID) {
			PID = pID;
		}

		public String getCNT() {
			return CNT;
		}

		public void setCNT(String cNT) {
			CNT = cNT;
		}

		public String getCRETM() {
			return CRETM;
		}

		public void setCRETM(String cRETM) {
			CRETM = cRETM;
		}

		public String getREPNAME() {
			return REPNAME;
		}

		public void setREPNAME(String rEPNAME) {
			REPNAME = rEPNAME;
		}

		/**
		 * Null until a list is set, so callers need a null check before iterating.
		 */
		public List<CHILD> getChildList() {
			return CHILD;
		}

		public void setChildList(List<CHILD> childList) {
			CHILD = childList;
		}
	}
}
