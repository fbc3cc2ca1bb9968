/*
 * Builds the key/value map for one question request: each constructor fills a new HashMap with its
 * own set of uppercase keys, and getParams hands that same map to the request helper.
 */
package com.bratanor.edusun.main.question;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description:获取问答列表数据请求参数
 * <p>
 */
public class GetQuestionDataRequestParam extends RequestParam {


    private Map<String, String> mMap = null;

    public GetQuestionDataRequestParam(String content) {

        mMap = new HashMap<String, String>();
        mMap.put("CONTENT", content);

    }

    public GetQuestionDataRequestParam(String qID, String content) {

        mMap = new HashMap<String, String>();
        mMap.put("QID", qID);
        mMap.put("CONTENT", content);

    }

    /**
     * Overloads are told apart only by argument count and types, so three Strings pick this key
     * set.
     */
    public GetQuestionDataRequestParam(String content, String askid, String imgurl) {

        mMap = new HashMap<String, String>();
        mMap.put("CONTENT", content);
        mMap.put("ASKING", askid);
        mMap.put("IMGS", imgurl);

    }

    /**
     * The int type is stored as text, so 2 becomes "2"; four Strings would pick the DID/QID
     * constructor below instead.
     */
    public GetQuestionDataRequestParam(String mId, String size, String cid, int type) {

        mMap = new HashMap<String, String>();
        mMap.put("MID", mId);
        mMap.put("IPG", size);
        mMap.put("CID", cid);
        mMap.put("TYPE", String.valueOf(type));

    }

    /**
     * 只发送 DID 和 QID，type 与 typeOther 不参与请求
     */
    public GetQuestionDataRequestParam(String dId, String qId, String type, String typeOther) {

        mMap = new HashMap<String, String>();
        mMap.put("DID", dId);
        mMap.put("QID", qId);

    }

    public GetQuestionDataRequestParam(String qId, String dId, String pRId, String tRID, String content) {

        mMap = new HashMap<String, String>();
        mMap.put("QID", qId);
        mMap.put("DID", dId);
        mMap.put("PRID", pRId);
        mMap.put("TRID", tRID);
        mMap.put("CONTENT", content);

    }

    @Override
    public Map<String, String> getParams() {
        // The map itself is returned, not a copy, so any change a caller makes to it alters what
        // later requests send.
        return mMap;
    }

}
