/*
 * Sends a blocking POST to the server path joined with the EDU route. It carries the user ID,
 * role, role type and app version as headers and the given map as body parameters. Every failure
 * collapses to the string "0", which AsyncHttpTask and ResponseBean treat as the no-data marker.
 */
package com.bratanor.httpclient;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.http.HttpUtils;
import com.bratanor.httpclient.http.exception.HttpException;
import com.bratanor.httpclient.http.http.RequestParams;
import com.bratanor.httpclient.http.http.ResponseStream;
import com.bratanor.httpclient.http.http.client.HttpRequest;
import com.bratanor.util.LogUtil;
import com.bratanor.util.NetworkCheck;
import com.bratanor.util.SystemInfo;

import java.io.IOException;
import java.util.Map;

public class HttpCon {
	private static final String TAG = HttpCon.class.getSimpleName();
	
	private static final HttpUtils httpUtils = new HttpUtils();
	
	static {
		
		// Shared by all calls: up to 5 retries, 15000 ms connect and socket timeouts, and
		// responses decoded as UTF-8.
		httpUtils.configRequestRetryCount(5);
		httpUtils.configSoTimeout(15000);
		httpUtils.configTimeout(15000);
		httpUtils.configResponseTextCharset("UTF-8");
		
	}

	/**同步发送POST请求
	 * @param EDU 路由
	 * @return 响应数据，无网络或请求失败时返回"0"
	 */
	public static String GetJson(Map<String, String> paramMap,
			String EDU) {
		String strResult = "0";
		// With no network the request is skipped and "0" is returned without contacting the
		// server.
		if(!NetworkCheck.checkNetwork(EduSunApp.context)){
			return strResult;
		}
		RequestParams params = new RequestParams();
		params.addHeader("USERID", StaticData.getInstance().getUserID());
		params.addHeader("USERROLE", String.valueOf(StaticData.getInstance().getRoleId()));
		params.addHeader("ROLETYPE", StaticData.getInstance().getRoleType());
		params.addHeader("VERSION", SystemInfo.getInstance(EduSunApp.context).getEduSunSystemVer());
		if (paramMap != null && !paramMap.isEmpty()) {
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				params.addBodyParameter(entry.getKey(), entry.getValue());
				LogUtil.d(TAG, "Http请求~~~[方法=" + EDU + "]，参数" + entry.getKey()
						+ "=" + entry.getValue());
			}
		}
		// Blocks the calling thread, so it must not run on the main thread; the callers here use
		// an AsyncTask worker or the HttpFactory pool.
		try {
			ResponseStream responseStream = httpUtils.sendSync(
					HttpRequest.HttpMethod.POST, "http://app.edu-host.example:8080//eduApp/" + EDU,
					params);

			strResult = responseStream.readString();
			LogUtil.d(TAG, "Http请求~~~[方法=" + EDU + "]，响应=" + strResult);
			
			
		} catch (HttpException e) {
			e.printStackTrace();
			strResult = "0";
		} catch (IOException e) {
			e.printStackTrace();
			strResult = "0";
		}

		return strResult;
	}

}
