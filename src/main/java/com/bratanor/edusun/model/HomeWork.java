/*
 * Holds one homework message and keeps its details and attachments as raw JSON strings. The
 * strings are parsed into typed lists only on request. A caller first stores the JSON with
 * setHdetailList or setHfileList. A later call to setdetailListMap or setfileListMap parses that
 * stored string and replaces the matching list. For each attachment, parsing also builds a
 * download URL from the StaticData file-server host and port, chosen by file suffix. Parse errors
 * are printed and swallowed, so a list getter can return null or a partial list.
 */
package com.bratanor.edusun.model;

import com.bratanor.data.StaticData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWork implements Serializable {
	private static final long serialVersionUID = -8862056913164189682L;
	private String id;
	private String sendType;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 是否签收
	 */
	private String isParentSign;
	/**
	 * 发送时间
	 */
	private String sendTime;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 教师姓名
	 */
	private String teaName;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 详情 json字符串
	 */
	private String detailList;
	/**
	 * 附件 json字符串
	 */
	private String fileList;

	/**
	 * Both parsed lists start empty, so their getters return an empty list, not null, until the
	 * matching set...ListMap call runs.
	 */
	private List<HomeWorkFileList> fileListMap = new ArrayList<HomeWorkFileList>();
	private List<HomeWorkDetailList> detailListMap = new ArrayList<HomeWorkDetailList>();
	private String isSign = "";
	private String classid = "";

	@Override
	public String toString() {
		// Includes only the scalar text fields. The raw JSON strings, the parsed lists, isSign and
		// classid are left out.
		return "HomeWork [id=" + id + ", sendType=" + sendType + ", content="
				+ content + ", isParentSign=" + isParentSign + ", sendTime="
				+ sendTime + ", remark=" + remark + ", teaName=" + teaName
				+ ", title=" + title + "]";
	}

	public String getHID() {
		return id;
	}

	public void setHID(String hID) {
		id = hID;
	}

	public String getHType() {
		return sendType;
	}

	public void setHType(String hType) {
		sendType = hType;
	}

	public String getHcontent() {
		return content;
	}

	public void setHcontent(String hContent) {
		content = hContent;
	}

	public String getHisParentSign() {
		return isParentSign;
	}

	public void setHisParentSign(String hIsParentSign) {
		isParentSign = hIsParentSign;
	}

	public String getHsendTime() {
		return sendTime;
	}

	public void setHsendTime(String hSendTime) {
		sendTime = hSendTime;
	}

	public String getHremark() {
		return remark;
	}

	public void setHremark(String hRemark) {
		remark = hRemark;
	}

	public String getHteaName() {
		return teaName;
	}

	public void setHteaName(String hTeaName) {
		teaName = hTeaName;
	}

	public String getHtitle() {
		return title;
	}

	public void setHtitle(String hTitle) {
		title = hTitle;
	}

	public String getHdetailList() {
		return detailList;
	}

	public void setHdetailList(String hDetailList) {
		detailList = hDetailList;
	}

	public String getHfileList() {
		return fileList;
	}

	public void setHfileList(String hFileList) {
		fileList = hFileList;
	}

	/**
	 * Takes no argument: it parses whatever the detailList field holds at call time. A failed
	 * parse sets detailListMap to null, replacing the empty default list.
	 */
	public void setdetailListMap() {
		this.detailListMap = this.getDetailList(detailList);
	}
	public List<HomeWorkDetailList> getdetailListMap() {
		return detailListMap;
	}

	public void setfileListMap() {
		this.fileListMap = this.getFileList(fileList);
	}
	public List<HomeWorkFileList> getfileListMap() {
		return fileListMap;
	}

	public String getClid() {
		return classid;
	}

	public void setClid(String cid) {
		classid = cid;
	}

	public String getisSign() {
		return isSign;
	}

	public void setisSign(String sign) {
		isSign = sign;
	}
	/**
	 * Turns each JSON object into a HomeWorkFileList using the upper-case keys NAME, SUFFIX, SIZE,
	 * SRC and REID. getString throws if any key is missing, so a bad element stops the loop.
	 */
	public List<HomeWorkFileList> getFileList(String jsonString) {
		List<HomeWorkFileList> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			list = new ArrayList<HomeWorkFileList>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HomeWorkFileList file = new HomeWorkFileList();
				file.setName(jsonObject.getString("NAME"));
				file.setSUFFIX(jsonObject.getString("SUFFIX"));
				file.setSIZE(jsonObject.getString("SIZE"));
				file.setSRC(jsonObject.getString("SRC"));
				file.setREID(jsonObject.getString("REID"));
				if (jsonObject.getString("SUFFIX").toLowerCase().equals("amr")) {
					String voPath = "http://"
							+ StaticData.getInstance().GetFileServerIP()
							+ ":"
							+ StaticData.getInstance().getFSPT()
							+ jsonObject.getString("SRC") + ".amr";
					file.setVoicePath(voPath);
				}else if (jsonObject.getString("SUFFIX").toLowerCase().equals("jpg")||jsonObject.getString("SUFFIX").toLowerCase().equals("jpeg")||jsonObject.getString("SUFFIX").toLowerCase().equals("png")){
					String jpgPath = "http://"
							+ StaticData.getInstance().GetFileServerIP()
							+ ":"
							+ StaticData.getInstance().getFSPT()
							+ jsonObject.getString("SRC");
					file.setImagePath(jpgPath);
				}
				list.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Has the same shape and failure rules as getFileList, but reads the mixed-case keys msgId,
	 * claName, claId, isSign and stuName into HomeWorkDetailList entries.
	 */
	public List<HomeWorkDetailList> getDetailList(String jsonString) {
		List<HomeWorkDetailList> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			list = new ArrayList<HomeWorkDetailList>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HomeWorkDetailList file = new HomeWorkDetailList();
				file.setmsgId(jsonObject.getString("msgId"));
				file.setclaName(jsonObject.getString("claName"));
				file.setclaId(jsonObject.getString("claId"));
				file.setisSign(jsonObject.getString("isSign"));
				file.setstuName(jsonObject.getString("stuName"));
				list.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
