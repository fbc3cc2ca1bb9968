/*
 * Holds one praise entry as a serializable cache record. It keeps scalar fields describing the
 * entry, its author and its targets, plus the likes list and the list of RewardCommentInfo
 * comments attached to it. getProperties renders every field, lists included, into one summary
 * string.
 */
package com.bratanor.edusun.model;

import com.bratanor.data.CacheBean;
import com.bratanor.xml.bean.ZANLS;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的表扬对象
 */
public class RewardInfo extends CacheBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String CONTENT;//表扬内容
	/**
	 * An int, so an instance whose TMTYPE was never set reads as 0, the first code listed in its
	 * comment.
	 */
	private int TMTYPE;//0家长 1老师
	private String RTYPE;//表扬类型ID
	/**
	 * Several ids are packed into this one string, and nothing in this class splits or checks it.
	 */
	private String RIDS;//被表扬者id,逗号分隔
	private String RHEADURL;//头像
	private String REWARDID;//被表扬ID
	private String CLSID;//逗号分隔
	private String RNAME;//表扬类型名称
	private String CID;
	private String CNAME;//发布人
	private String CHEADURL;//头像
	private String CREATETIME;//发布时间
	/**
	 * ZCOUNT and PCOUNT are stored counts, and nothing here keeps them in step with the sizes of
	 * zanls and rewardCommentInfo.
	 */
	private int ZCOUNT;//赞总数
	private int PCOUNT;//评论总数
	/**
	 * Both lists start null and stay null until a setter is called. Java serialization of this
	 * object also writes their elements, so those element types must be serializable, which
	 * RewardCommentInfo is.
	 */
	private ArrayList<ZANLS> zanls;
	private ArrayList<RewardCommentInfo> rewardCommentInfo;
	
	@Override
	public String[] getProperties() {
		// The lists are concatenated through their toString, so a null list prints as null and a
		// filled one prints its elements inside brackets.
		return new String[]{"RewardInfo [CONTENT=" + CONTENT + ", TMTYPE="
				+ TMTYPE + ", RTYPE=" + RTYPE + ", RIDS=" + RIDS + ", RHEADURL="
				+ RHEADURL + ", REWARDID=" + REWARDID + ", CLSID=" + CLSID
				+ ", RNAME=" + RNAME + ", CID=" + CID + ", CNAME=" + CNAME
				+ ", CHEADURL=" + CHEADURL + ", CREATETIME=" + CREATETIME
				+ ", ZCOUNT=" + ZCOUNT + ", PCOUNT=" + PCOUNT + ", zanls="
				+ zanls + ", rewardCommentInfo=" + rewardCommentInfo + "]"};
	}
	
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public int getTMTYPE() {
		return TMTYPE;
	}
	public void setTMTYPE(int tMTYPE) {
		TMTYPE = tMTYPE;
	}
	public String getRTYPE() {
		return RTYPE;
	}
	public void setRTYPE(String rTYPE) {
		RTYPE = rTYPE;
	}
	public String getRIDS() {
		return RIDS;
	}
	public void setRIDS(String rIDS) {
		RIDS = rIDS;
	}
	public String getRHEADURL() {
		return RHEADURL;
	}
	public void setRHEADURL(String rHEADURL) {
		RHEADURL = rHEADURL;
	}
	public String getREWARDID() {
		return REWARDID;
	}
	public void setREWARDID(String rEWARDID) {
		REWARDID = rEWARDID;
	}
	public String getCLSID() {
		return CLSID;
	}
	public void setCLSID(String cLSID) {
		CLSID = cLSID;
	}
	public String getRNAME() {
		return RNAME;
	}
	public void setRNAME(String rNAME) {
		RNAME = rNAME;
	}
	public String getCID() {
		return CID;
	}
	public void setCID(String cID) {
		CID = cID;
	}
	public String getCNAME() {
		return CNAME;
	}
	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}
	public String getCHEADURL() {
		return CHEADURL;
	}
	public void setCHEADURL(String cHEADURL) {
		CHEADURL = cHEADURL;
	}
	public String getCREATETIME() {
		return CREATETIME;
	}
	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME;
	}
	public int getZCOUNT() {
		return ZCOUNT;
	}
	public void setZCOUNT(int zCOUNT) {
		ZCOUNT = zCOUNT;
	}
	public int getPCOUNT() {
		return PCOUNT;
	}
	public void setPCOUNT(int pCOUNT) {
		PCOUNT = pCOUNT;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public ArrayList<ZANLS> getZanls() {
		return zanls;
	}

	public void setZanls(ArrayList<ZANLS> zanls) {
		this.zanls = zanls;
	}

	public ArrayList<RewardCommentInfo> getRewardCommentInfo() {
		return rewardCommentInfo;
	}

	public void setRewardCommentInfo(
			ArrayList<RewardCommentInfo> rewardCommentInfo) {
		this.rewardCommentInfo = rewardCommentInfo;
	}

}
