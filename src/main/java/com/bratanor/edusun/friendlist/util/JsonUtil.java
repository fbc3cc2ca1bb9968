/*
 * Turns server JSON text into the app's model lists and back. Each hand-written parser expects a
 * top-level JSON array and copies only the keys present on each element into a new model object.
 * Each returns null instead of an empty list, so callers test for null rather than size. Malformed
 * text is caught inside the method: the error is printed and any elements built before it are
 * still returned. The Gson helpers at the end convert whole objects or typed lists without per-key
 * code.
 */
package com.bratanor.edusun.friendlist.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratanor.edusun.friendlist.model.FriendZone;
import com.bratanor.edusun.friendlist.model.FriendZone_ANSWERS;
import com.bratanor.edusun.friendlist.model.FriendZone_FAVOURVOS;
import com.bratanor.edusun.friendlist.model.FriendZone_File;
import com.bratanor.edusun.friendlist.model.MyNewsEntity;
import com.bratanor.edusun.friendlist.model.SchoolNews;
import com.bratanor.edusun.friendlist.model.SchoolNewsDetail;
import com.bratanor.edusun.main.score.ScoreResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class JsonUtil {

	// Builds one SchoolNews per array element and attaches a SchoolNewsDetail list only when
	// DETAILS holds at least one entry. An element with no DETAILS, or an empty one, is still
	// added, just without a detail list.
	public static List<SchoolNews> getSchoolNews(String json) {
		List<SchoolNews> list = new ArrayList<SchoolNews>();
		JSONArray array;
		try {
			// Malformed or non-array input throws here and jumps to the catch, so the list stays
			// empty and the method returns null.
			array = new JSONArray(json);
			if (array != null) {
				for (int pos = 0; pos < array.length(); pos++) {
					JSONObject subObject = array.getJSONObject(pos);
					SchoolNews news = new SchoolNews();
					if (subObject.has("NEWID"))
						news.setNEWID(subObject.getString("NEWID"));
					if (subObject.has("TIME"))
						news.setTIME(subObject.getString("TIME"));
					if (subObject.has("DETAILS")) {
						// DETAILS is skipped when it equals the string "[]" or is an array of
						// length zero. If it is some other non-array value, getJSONArray throws,
						// and the outer catch ends the whole parse, keeping only the news items
						// added before this one.
						if (subObject.get("DETAILS").equals("[]")) {

						} else if (subObject.getJSONArray("DETAILS").length() <= 0) {

						} else {
							JSONArray details = subObject
									.getJSONArray("DETAILS");
							List<SchoolNewsDetail> list1 = new ArrayList<SchoolNewsDetail>();
							for (int i = 0; i < details.length(); i++) {
								JSONObject objects = details.getJSONObject(i);
								SchoolNewsDetail newsDetails = new SchoolNewsDetail();
								if (objects.has("DETAILURL"))
									newsDetails.setDETAILURL(objects
											.getString("DETAILURL"));
								if (objects.has("DTID"))
									newsDetails.setDTID(objects
											.getString("DTID"));
								if (objects.has("NEWID"))
									newsDetails.setNEWID(objects
											.getString("NEWID"));
								if (objects.has("TITLE"))
									newsDetails.setTITLE(objects
											.getString("TITLE"));
								if (objects.has("ABSTRACTS"))
									newsDetails.setABSTRACTS(objects
											.getString("ABSTRACTS"));
								if (objects.has("CONTENT"))
									newsDetails.setCONTENT(objects
											.getString("CONTENT"));
								if (objects.has("REDCOUNT"))
									newsDetails.setREDCOUNT(objects
											.getString("REDCOUNT"));
								if (objects.has("TIME"))
									newsDetails.setTIME(objects
											.getString("TIME"));
								if (objects.has("IMGURL"))
									newsDetails.setIMGURL(objects
											.getString("IMGURL"));
								list1.add(newsDetails);
							}
							news.setList(list1);
						}
					}
					// The news item is added whether or not a detail list was attached.
					list.add(news);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty result is reported as null, so input "[]" yields null rather than an empty
		// list.
		return list == null || list.size() <= 0 ? null : list;
	}

	// Parses friend-zone posts, each of which may carry three nested arrays: FILES become
	// FriendZone_File, ANSWERS become FriendZone_ANSWERS and FAVOURVOS become
	// FriendZone_FAVOURVOS. Every nested array follows the rule in getSchoolNews: it is skipped
	// when it is "[]" or empty, and otherwise copied in full and set on the post.
	public static List<FriendZone> getFriendZoneData(String json) {
		List<FriendZone> list = new ArrayList<FriendZone>();
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					FriendZone friZone = new FriendZone();
					if (object.has("QID"))
						friZone.setQID(object.getString("QID"));
					if (object.has("UID"))
						friZone.setUID(object.getString("UID"));
					if (object.has("CONTENT"))
						friZone.setCONTENT(object.getString("CONTENT"));
					if (object.has("TIME"))
						friZone.setTIME(object.getString("TIME"));
					if (object.has("UNAME"))
						friZone.setUNAME(object.getString("UNAME"));
					if (object.has("UHDURL"))
						friZone.setUHDURL(object.getString("UHDURL"));
					if (object.has("ZCOUNT"))
						friZone.setZCOUNT(object.getString("ZCOUNT"));
					if (object.has("PCOUNT"))
						friZone.setPCOUNT(object.getString("PCOUNT"));
					// A nested setter is called only when the array has entries, so a post without
					// files leaves its file list unset.
					if (object.has("FILES")) {
						if (object.get("FILES").equals("[]"))
							;
						else if (object.getJSONArray("FILES").length() <= 0)
							;
						else {
							JSONArray array1 = object.getJSONArray("FILES");
							List<FriendZone_File> filesList = new ArrayList<FriendZone_File>();
							for (int n = 0; n < array1.length(); n++) {
								JSONObject object1 = array1.getJSONObject(n);
								FriendZone_File friFile = new FriendZone_File();
								if (object1.has("FID"))
									friFile.setFID(object1.getString("FID"));
								if (object1.has("NAME"))
									friFile.setNAME(object1.getString("NAME"));
								if (object1.has("SUFFIX"))
									friFile.setSUFFIX(object1
											.getString("SUFFIX"));
								if (object1.has("SIZE"))
									friFile.setSIZE(object1.getString("SIZE"));
								if (object1.has("SRC"))
									friFile.setSRC(object1.getString("SRC"));
								if (object1.has("URL"))
									friFile.setURL(object1.getString("URL"));
								filesList.add(friFile);
							}
							friZone.setFileList(filesList);
						}
					}
					// Replies use the same eight keys that getFriEntity reads from a flat array.
					if (object.has("ANSWERS")) {
						if (object.get("ANSWERS").equals("[]"))
							;
						else if (object.getJSONArray("ANSWERS").length() <= 0)
							;
						else {
							JSONArray array2 = object.getJSONArray("ANSWERS");
							List<FriendZone_ANSWERS> ansList = new ArrayList<FriendZone_ANSWERS>();
							for (int j = 0; j < array2.length(); j++) {
								JSONObject object2 = array2.getJSONObject(j);
								FriendZone_ANSWERS friANS = new FriendZone_ANSWERS();
								if (object2.has("QID"))
									friANS.setQID(object2.getString("QID"));
								if (object2.has("AID"))
									friANS.setAID(object2.getString("AID"));
								if (object2.has("UID"))
									friANS.setUID(object2.getString("UID"));
								if (object2.has("UNAME"))
									friANS.setUNAME(object2.getString("UNAME"));
								if (object2.has("ZUID"))
									friANS.setZUID(object2.getString("ZUID"));
								if (object2.has("ZUNAME"))
									friANS.setZUNAME(object2
											.getString("ZUNAME"));
								if (object2.has("TIME"))
									friANS.setTIME(object2.getString("TIME"));
								if (object2.has("CONTENT"))
									friANS.setCONTENT(object2
											.getString("CONTENT"));
								ansList.add(friANS);
							}
							friZone.setAnsList(ansList);
						}
					}
					// Like entries use the same keys that getFavList reads from a flat array.
					if (object.has("FAVOURVOS")) {
						if (object.get("FAVOURVOS").equals("[]"))
							;
						else if (object.getJSONArray("FAVOURVOS").length() <= 0)
							;
						else {
							JSONArray array3 = object.getJSONArray("FAVOURVOS");
							List<FriendZone_FAVOURVOS> favList = new ArrayList<FriendZone_FAVOURVOS>();
							for (int k = 0; k < array3.length(); k++) {
								JSONObject object3 = array3.getJSONObject(k);
								FriendZone_FAVOURVOS friFAV = new FriendZone_FAVOURVOS();
								if (object3.has("FVID"))
									friFAV.setFVID(object3.getString("FVID"));
								if (object3.has("QID"))
									friFAV.setQID(object3.getString("QID"));
								if (object3.has("UID"))
									friFAV.setUID(object3.getString("UID"));
								if (object3.has("UNAME"))
									friFAV.setUNAME(object3.getString("UNAME"));
								if (object3.has("TIME"))
									friFAV.setTIME(object3.getString("TIME"));
								favList.add(friFAV);
							}
							friZone.setFavList(favList);
						}
					}
					// The post is added only after all three nested arrays are handled. A
					// JSONException inside any of them drops this post and every later one, but
					// the earlier posts are still returned.
					list.add(friZone);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list == null || list.size() <= 0 ? null : list;
	}

	// Parses a flat array of like records. It keeps one record per element even when none of the
	// five keys is present.
	public static List<FriendZone_FAVOURVOS> getFavList(String json) {
		List<FriendZone_FAVOURVOS> list = new ArrayList<FriendZone_FAVOURVOS>();
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					FriendZone_FAVOURVOS fri = new FriendZone_FAVOURVOS();
					JSONObject object = array.getJSONObject(i);
					if (object.has("UNAME"))
						fri.setUNAME(object.getString("UNAME"));
					if (object.has("FVID"))
						fri.setFVID(object.getString("FVID"));
					if (object.has("QID"))
						fri.setQID(object.getString("QID"));
					if (object.has("UID"))
						fri.setUID(object.getString("UID"));
					if (object.has("TIME"))
						fri.setTIME(object.getString("TIME"));
					list.add(fri);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list == null || list.size() <= 0 ? null : list;
	}

	// Scans every element and keeps the last STATUS seen, so [{"STATUS":"1"},{"STATUS":"0"}] gives
	// "0". A missing, empty or unparsable status gives null.
	public static String getDeleteStatus(String json) {
		String str = null;
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (object.has("STATUS"))
						str = object.getString("STATUS");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str == null || str.length() <= 0 ? null : str;
	}

	// Parses a flat array of replies with the same fields as the ANSWERS entries in
	// getFriendZoneData.
	public static List<FriendZone_ANSWERS> getFriEntity(String json) {
		List<FriendZone_ANSWERS> list = new ArrayList<FriendZone_ANSWERS>();
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					FriendZone_ANSWERS fri = new FriendZone_ANSWERS();
					JSONObject object = array.getJSONObject(i);
					if (object.has("QID"))
						fri.setQID(object.getString("QID"));
					if (object.has("AID"))
						fri.setAID(object.getString("AID"));
					if (object.has("UID"))
						fri.setUID(object.getString("UID"));
					if (object.has("UNAME"))
						fri.setUNAME(object.getString("UNAME"));
					if (object.has("ZUID"))
						fri.setZUID(object.getString("ZUID"));
					if (object.has("ZUNAME"))
						fri.setZUNAME(object.getString("ZUNAME"));
					if (object.has("TIME"))
						fri.setTIME(object.getString("TIME"));
					if (object.has("CONTENT"))
						fri.setCONTENT(object.getString("CONTENT"));
					list.add(fri);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list == null || list.size() <= 0 ? null : list;
	}

	// Parses the message list that MyNewsDataHelper caches and MyNewsLocalDataTask reads back.
	// MSGID carries the same key name that deleteSingleNews sends.
	public static List<MyNewsEntity> getMyNews(String json) {
		List<MyNewsEntity> list = new ArrayList<MyNewsEntity>();
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					MyNewsEntity fri = new MyNewsEntity();
					JSONObject object = array.getJSONObject(i);
					if (object.has("QID"))
						fri.setQID(object.getString("QID"));
					if (object.has("AID"))
						fri.setAID(object.getString("AID"));
					if (object.has("UID"))
						fri.setUID(object.getString("UID"));
					if (object.has("UNAME"))
						fri.setUNAME(object.getString("UNAME"));
					if (object.has("ZCONTENT"))
						fri.setZCONTENT(object.getString("ZCONTENT"));
					if (object.has("UHDURL"))
						fri.setUHDURL(object.getString("UHDURL"));
					if (object.has("TIME"))
						fri.setTIME(object.getString("TIME"));
					if (object.has("CONTENT"))
						fri.setCONTENT(object.getString("CONTENT"));
					if (object.has("ZCONTENTTP")) {
						fri.setZCONTENTTP(object.getString("ZCONTENTTP"));
					}
					if (object.has("MSGID")) {
						fri.setMSGID(object.getString("MSGID"));
					}
					list.add(fri);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty string, which MyNewsDataHelper returns when nothing is cached, fails to parse
		// and so also yields null.
		return list == null || list.size() <= 0 ? null : list;
	}

	// Uses the same rule as getDeleteStatus: the last STATUS wins, and an empty or missing status
	// becomes null.
	public static String getDeleteNewsStatus(String json) {
		String str = null;
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (object.has("STATUS"))
						str = object.getString("STATUS");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str == null || str.length() <= 0 ? null : str;
	}

	/******************************** 以下是与学生有关的接口解析 **********************************************/
	// 学生自动成绩单
	public static List<ScoreResult> getScoreResult(String json) {
		// All seven fields are read as strings, including EXAMDATE, and each is copied only when
		// present.
		List<ScoreResult> list = new ArrayList<ScoreResult>();
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					ScoreResult fri = new ScoreResult();
					JSONObject object = array.getJSONObject(i);
					if (object.has("ID"))
						fri.setID(object.getString("ID"));
					if (object.has("EXAMNAME"))
						fri.setEXAMNAME(object.getString("EXAMNAME"));
					if (object.has("EXAMTYPE"))
						fri.setEXAMTYPE(object.getString("EXAMTYPE"));
					if (object.has("EXAMSEMESTER"))
						fri.setEXAMSEMESTER(object.getString("EXAMSEMESTER"));
					if (object.has("EXAMDATE"))
						fri.setEXAMDATE(object.getString("EXAMDATE"));
					if (object.has("SCHOOLID"))
						fri.setSCHOOLID(object.getString("SCHOOLID"));
					if (object.has("CLASSID"))
						fri.setCLASSID(object.getString("CLASSID"));
					list.add(fri);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list == null || list.size() <= 0 ? null : list;
	}

	public static <T> String parserObjectToGson(T t) {
		// Uses a fresh Gson with default settings, so fields are named exactly as in the class.
		String result = new Gson().toJson(t);
		return result;
	}

	// Reads one top-level key from a JSON object string, despite the method's name, using
	// org.json. Malformed JSON, a missing key or any other exception yields "" rather than null,
	// so callers cannot tell a missing key from an empty value.
	public static String getGsonValueByKey(String json, String key) {
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			value = jsonObject.getString(key);
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	/**
	 * 解析第一层
	 **/
	public static <T> T parserGsonToObject(String gsonString, Class<T> cls) {
		// Gson maps the JSON onto cls by field name. Unlike the parsers above, errors are not
		// caught here and reach the caller.
		T t = new Gson().fromJson(gsonString, cls);
		return t;
	}

	/**
	 * 解析第二层
	 **/
	public static <T> ArrayList<T> parserGsonToArray(String gsonString,
			TypeToken<List<T>> typeToken) {
		// The TypeToken keeps List<T> as a full generic type, so Gson builds elements of type T
		// instead of generic maps. Gson's default List implementation is ArrayList, which matches
		// this assignment.
		ArrayList<T> list = new Gson().fromJson(gsonString, typeToken.getType());
		return list;

	}

}
