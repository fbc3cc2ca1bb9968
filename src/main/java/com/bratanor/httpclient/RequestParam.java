/*
 * Abstract source of the key-value parameter map for a request.
 */
package com.bratanor.httpclient;

import java.util.Map;

/**
 * 存放请求的参数信息
 * 
 */
public abstract class RequestParam {

	public abstract Map<String, String> getParams();
}
