/*
 * Holds one comment on a praise entry and moves it between Android components in two ways: Java
 * serialization, and a Parcel whose field order is fixed jointly by the Parcel constructor and
 * writeToParcel. CREATOR rebuilds objects through that constructor, and getProperties folds
 * several fields into one summary string.
 */
package com.bratanor.edusun.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratanor.data.CacheBean;

import java.io.Serializable;

/**
 * 我的表扬评论
 */
public class RewardCommentInfo extends CacheBean implements Serializable, Parcelable{
	private static final long serialVersionUID = 1L;
	/**
	 * An int, so an instance that was never set or parcelled reports 0.
	 */
	private int RET;//返回状态代码
	private String REWARDID;//表扬ID
	private String ID;//评论ID
	private String CONTENT;//评论内容
	private String PID;//被评论者id
	private String PNAME;//被评论者姓名
	private String ZID;//评论者ID
	private String ZNAME;//评论者姓名
	private String CREATETIME;//评论时间
	private String CLSID;//班级ID
	private String PHEADURL;
	private String ZHEADURL;
	
	public String getCLSID() {
		return CLSID;
	}
	public void setCLSID(String cLSID) {
		CLSID = cLSID;
	}
	public String getPHEADURL() {
		return PHEADURL;
	}
	public void setPHEADURL(String pHEADURL) {
		PHEADURL = pHEADURL;
	}
	public String getZHEADURL() {
		return ZHEADURL;
	}
	public void setZHEADURL(String zHEADURL) {
		ZHEADURL = zHEADURL;
	}
	public String getREWARDID() {
		return REWARDID;
	}
	public void setREWARDID(String rEWARDID) {
		REWARDID = rEWARDID;
	}
	public int getRET() {
		return RET;
	}
	public void setRET(int rET) {
		RET = rET;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getPID() {
		return PID;
	}
	public void setPID(String pID) {
		PID = pID;
	}
	public String getPNAME() {
		return PNAME;
	}
	public void setPNAME(String pNAME) {
		PNAME = pNAME;
	}
	public String getZID() {
		return ZID;
	}
	public void setZID(String zID) {
		ZID = zID;
	}
	public String getZNAME() {
		return ZNAME;
	}
	public void setZNAME(String zNAME) {
		ZNAME = zNAME;
	}
	public String getCREATETIME() {
		return CREATETIME;
	}
	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME;
	}

	@Override
	public String[] getProperties() {
		// Returns an array with exactly one element, a summary built by string concatenation, so
		// any null String field appears as the text null; REWARDID, CLSID and both head URLs are
		// not part of the summary.
		return new String[]{"RewardCommentInfo [RET=" + RET + ", ID=" + ID
				+ ", CONTENT=" + CONTENT + ", PID=" + PID + ", PNAME=" + PNAME
				+ ", ZID=" + ZID + ", ZNAME=" + ZNAME + ", CREATETIME="
				+ CREATETIME + "]"};
	}
	
	public RewardCommentInfo() {
		super();
	}
	
	/**
	 * Reads eleven values in the same order writeToParcel writes them: RET first as an int, then
	 * REWARDID, ID, CONTENT, PID, PNAME, PHEADURL, ZID, ZNAME, ZHEADURL and CREATETIME as strings.
	 * Reordering or adding a field on only one side shifts every later value into the wrong field.
	 */
	public RewardCommentInfo(Parcel in) {
		RET = in.readInt();
		REWARDID = in.readString();
		ID = in.readString();
		CONTENT = in.readString();
		PID = in.readString();
		PNAME = in.readString();
		PHEADURL = in.readString();
		ZID = in.readString();
		ZNAME = in.readString();
		ZHEADURL = in.readString();
		CREATETIME = in.readString();
	}
	
	@Override
	public int describeContents() {
		// No file descriptors or other special objects are written, so 0 is the flag value
		// Parcelable expects here.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format shared with RewardCommentInfo(Parcel), so both lists
		// must stay identical.
		dest.writeInt(RET);
		dest.writeString(REWARDID);
		dest.writeString(ID);
		dest.writeString(CONTENT);
		dest.writeString(PID);
		dest.writeString(PNAME);
		dest.writeString(PHEADURL);
		dest.writeString(ZID);
		dest.writeString(ZNAME);
		dest.writeString(ZHEADURL);
		dest.writeString(CREATETIME);
	}
	
	public static final Parcelable.Creator CREATOR = new Creator() {
		@Override
		public RewardCommentInfo createFromParcel(Parcel in) {
			return new RewardCommentInfo(in);
		}
		@Override
		public RewardCommentInfo[] newArray(int size) {
			return new RewardCommentInfo[size];
		}
	};
}
