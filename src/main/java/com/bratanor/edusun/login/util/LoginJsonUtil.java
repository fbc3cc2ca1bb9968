/*
 * Turns a login response, a JSON array of objects, into one LoginUserInfo. getUserInfo walks three
 * levels: the top object's string keys, its list array of UserList entries, and each entry's
 * students array of StudentsList entries. Every key is optional and copied only when present, and
 * parse errors are printed and swallowed rather than thrown.
 */
package com.bratanor.edusun.login.util;

import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.login.model.StudentsList;
import com.bratanor.edusun.login.model.UserList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsonUtil {
	/**
	 * Returns null for an empty array or when the text can't be parsed as an array at all;
	 * otherwise returns the object built from the last array element.
	 */
	public static LoginUserInfo getUserInfo(String json) {
		LoginUserInfo user = null;
		try {
			JSONArray array = new JSONArray(json);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// A new object is made per element and replaces the previous one, so only the
					// last element survives; for [{"STA":"1"},{}] the result has STA null.
					user = new LoginUserInfo();
					JSONObject object = array.getJSONObject(i);
					if (object.has("STA")) {
						user.setSTA(object.getString("STA"));
					}
					if (object.has("IMIP")) {
						user.setIMIP(object.getString("IMIP"));
					}
					if (object.has("IMPT")) {
						user.setIMPT(object.getString("IMPT"));
					}
					if (object.has("DOMA")) {
						user.setDOMA(object.getString("DOMA"));
					}
					if (object.has("FSIP")) {
						user.setFSIP(object.getString("FSIP"));
					}
					if (object.has("FSPT")) {
						user.setFSPT(object.getString("FSPT"));
					}
					if (object.has("UPSP")) {
						user.setUPSP(object.getString("UPSP"));
					}
					if (object.has("DESP")) {
						user.setDESP(object.getString("DESP"));
					}
					if (object.has("WSIP")) {
						user.setWSIP(object.getString("WSIP"));
					}
					if (object.has("WSPT")) {
						user.setWSPT(object.getString("WSPT"));
					}
					if (object.has("WSSP")) {
						user.setWSSP(object.getString("WSSP"));
					}
					if (object.has("list")) {
						// Only a list whose array length is above zero is copied; with [] the
						// setter is never called and list stays null.
						if (!object.get("list").equals("[]")) {
							// getJSONArray throws JSONException when list isn't an array; the
							// catch below then ends parsing and the fields set so far are
							// returned.
							if (object.getJSONArray("list").length() > 0) {
								JSONArray userList = object
										.getJSONArray("list");
								List<UserList> user2 = new ArrayList<UserList>();
								for (int j = 0; j < userList.length(); j++) {
									JSONObject object2 = userList
											.getJSONObject(j);
									// Each entry gets a fresh UserList and is added even when none
									// of its keys are present.
									UserList userList2 = new UserList();
									if (object2.has("roleId")) {
										userList2.setRoleId(object2
												.getString("roleId"));
									}
									if (object2.has("roleName")) {
										userList2.setRoleName(object2
												.getString("roleName"));
									}
									if (object2.has("roleType")) {
										userList2.setRoleType(object2
												.getString("roleType"));
									}
									if (object2.has("loginName")) {
										userList2.setLoginName(object2
												.getString("loginName"));
									}
									if (object2.has("id")) {
										userList2.setId(object2
												.getString("id"));
									}

									if (object2.has("realName")) {
										userList2.setRealName(object2
												.getString("realName"));
									}

									if (object2.has("password")) {
										userList2.setPassword(object2
												.getString("password"));
									}

									if (object2.has("headUrl")) {
										userList2.setHeadUrl(object2
												.getString("headUrl"));
									}

									if (object2.has("clsId")) {
										userList2.setClsId(object2
												.getString("clsId"));
									}

									if (object2.has("schId")) {
										userList2.setSchId(object2
												.getString("schId"));
									}
									if (object2.has("subId")) {
										userList2.setSubId(object2
												.getString("subId"));
									}
									if (object2.has("subName")) {
										userList2.setSubName(object2
												.getString("subName"));
									}

									// 解析学生部分

									if (object2.has("students")) {
										// Same rule as for list: students is set only for a
										// non-empty array and otherwise stays null on this entry.
										if (!object2.get("students").equals(
												"[]")) {
											if (object2
													.getJSONArray("students")
													.length() > 0) {
												JSONArray studentArray = object2
														.getJSONArray("students");
												List<StudentsList> list = new ArrayList<StudentsList>();
												for (int k = 0; k < studentArray
														.length(); k++) {
													JSONObject object3 = studentArray
															.getJSONObject(k);
													// Keys missing from a student leave the matching
													// field null.
													StudentsList studentsList = new StudentsList();
													if (object3.has("id")) {
														studentsList
																.setId(object3
																		.getString("id"));
													}

													if (object3
															.has("realName")) {
														studentsList
																.setRealName(object3
																		.getString("realName"));
													}

													if (object3.has("clsId")) {
														studentsList
																.setClsId(object3
																		.getString("clsId"));
													}

													if (object3.has("clsName")) {
														studentsList
																.setClsName(object3
																		.getString("clsName"));
													}

													if (object3.has("schId")) {
														studentsList
																.setSchId(object3
																		.getString("schId"));
													}

													if (object3.has("gender")) {
														studentsList
																.setGender(object3
																		.getString("gender"));
													}

													list.add(studentsList);
												}
												userList2.setStudents(list);
											}
										}
									}
									user2.add(userList2);
								}
								// Set only after every entry has parsed, so a failure partway
								// leaves list null instead of half filled.
								user.setList(user2);
							}
						}
					}

				}
			}
		} catch (JSONException e) {
			// The error is only printed; callers can't tell a failed parse from missing keys
			// except by null fields.
			e.printStackTrace();
		}
		return user;
	}
}
