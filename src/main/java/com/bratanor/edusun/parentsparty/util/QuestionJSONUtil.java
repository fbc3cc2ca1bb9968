/*
 * Parses JSON array text into Question beans, each with its nested ANSWERS list, copying only the
 * keys present in each object. getQuestion builds one Question per array element in order. For a
 * non-empty ANSWERS array it builds one ANSWERS bean per element and attaches the list before
 * adding the question. A JSONException at any point ends parsing and returns the questions
 * finished so far, so callers get a possibly shorter list instead of an exception.
 */
package com.bratanor.edusun.parentsparty.util;

import com.bratanor.edusun.parentsparty.model.ANSWERS;
import com.bratanor.edusun.parentsparty.model.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionJSONUtil {

	/**
	 * Never returns null: text that is not a JSON array yields an empty list.
	 */
	public static List<Question> getQuestion(String xml) {
		List<Question> questionList = new ArrayList<Question>();
		try {
			JSONArray jsonArray = new JSONArray(xml);
			if (null != jsonArray) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Question result = new Question();
					JSONObject exam = jsonArray.getJSONObject(i);
					// The has() guards leave absent keys as null fields instead of throwing.
					if (exam.has("EXID")) {
						result.setEXID(exam.getString("EXID"));
					}
					if (exam.has("UID")) {
						result.setUID(exam.getString("UID"));
					}
					if (exam.has("UNAME")) {
						result.setUNAME(exam.getString("UNAME"));
					}

					if (exam.has("CONTENT")) {
						result.setCONTENT(exam.getString("CONTENT"));
					}
					if (exam.has("RCOUNT")) {
						result.setRCOUNT(exam.getString("RCOUNT"));
					}
					if (exam.has("TIME")) {
						result.setTIME(exam.getString("TIME"));						
					}	
					// The list is attached only when the key exists and holds a non-empty array,
					// so a missing key or [] leaves getANSWERS() null. A value that is not an
					// array makes getJSONArray throw, which ends the parse.
					if (exam.has("ANSWERS") && !exam.get("ANSWERS").equals("[]") && exam.getJSONArray("ANSWERS").length() > 0) {
						JSONArray ansArray = exam.getJSONArray("ANSWERS");
						List<ANSWERS> ansList = new ArrayList<ANSWERS>();
						for (int j = 0; j < ansArray.length(); j++) {
							JSONObject ans = ansArray.getJSONObject(j);
							ANSWERS ansBean = new ANSWERS();
							if (ans.has("EXID")) {
								ansBean.setEXID(ans.getString("EXID"));
							}
							if (ans.has("AID")) {
								ansBean.setAID(ans.getString("AID"));
							}
							if (ans.has("UID")) {
								ansBean.setUID(ans.getString("UID"));
							}
							if (ans.has("UNAME")) {
								ansBean.setUNAME(ans.getString("UNAME"));
							}
							if (ans.has("ZUID")) {
								ansBean.setZUID(ans.getString("ZUID"));
							}
							if (ans.has("ZUNAME")) {
								ansBean.setZUNAME(ans.getString("ZUNAME"));
							}
							if (ans.has("TIME")) {
								ansBean.setTIME(ans.getString("TIME"));
								
							}						
							if (ans.has("CONTENT")) {
								ansBean.setCONTENT(ans.getString("CONTENT"));
							}

							ansList.add(ansBean);
						}
						result.setANSWERS(ansList);
					}	

				
					// A question is added only after its answers are attached, so a failure inside
					// the answer loop drops that whole question.
					questionList.add(result);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return questionList;
	}
}
