/*
 * Sends request EDU1301 through the app's shared HTTP factory with MDNM and PASSIVITYUID
 * parameters; both listener callbacks are empty, so nothing here reacts to the response.
 */
package com.bratanor.util;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.Map;

public class GetBonusHelper {
	 
	public void getBonus(String mdnm, String passivityuid){
		Map<String, String> mapParem = new HashMap<String, String>();
		mapParem.put("MDNM", mdnm);
		mapParem.put("PASSIVITYUID", passivityuid);
		
		final RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(ResponseBean pResponseBean) {
				
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(mapParem, listener, "EDU1301");
		
	}
	
	
}
