/*
 * Collects request headers and form fields in insertion order, keeping duplicates. HttpUtils.open
 * sends each header with addRequestProperty and sends getFormBody as the request body.
 */
package com.bratanor.httpclient.http.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：请求头和表单字段（UTF-8编码）
 */
public class RequestParams {

    /**
     * getHeaders returns this list itself, so later addHeader calls are visible to anyone holding
     * it.
     */
    private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
    private final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();

    public void addHeader(String name, String value) {
        headers.add(new AbstractMap.SimpleEntry<String, String>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return headers;
    }

    /** application/x-www-form-urlencoded 请求体，没有字段时为null */
    public byte[] getFormBody() throws UnsupportedEncodingException {
        if (bodyParams.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : bodyParams) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Name and value are URL-encoded as UTF-8, and a null value leaves only name=. For
            // example, fields (a, "x y") and (b, null) give a=x+y&b=.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null) {
                body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return body.toString().getBytes("UTF-8");
    }
}
