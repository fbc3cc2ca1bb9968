/*
 * Sends text to the server for a keyword check off the calling thread and hands the raw JSON reply
 * to a callback. checkKeyword packs the content under CONT, sendRequest runs the call on the app's
 * shared executor, and getResponseBean does the blocking HTTP request.
 */
package com.bratanor.edusun.main;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class CheckKeyWordHelper {
    public interface ResponseCallBack {
        public void onResult(String json);
    }

    /**
     * 异步提交内容进行关键词检查
     */
    public void checkKeyword(String content, final ResponseCallBack callBack) {
        final Map<String, String> mMap = new HashMap<>();
        mMap.put("CONT", content);

        RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                // Runs on the executor's thread, not the caller's, so the callback must switch to
                // the main thread before touching views.
                callBack.onResult(bean.json);
            }
        };
        sendRequest(EduSunApp.getInstance().mHttpFactory.getPool(), mMap, "EDU1215", requestListener);
    }

    public void sendRequest(Executor pool, final Map<String, String> param, final String EDU, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // onStart, the blocking fetch and onComplete run in this order on one pool thread.
                listener.onStart();
                ResponseBean bean = getResponseBean(param, EDU);
                listener.onComplete(bean);
            }
        });
    }

	/*
	 * 利用网络获取数据
	 */

    private ResponseBean getResponseBean(Map<String, String> map, String EDU) {
        String response = HttpCon.GetJson(map,EDU);
        return new ResponseBean(response);
    }
}
