/*
 * Sends profile changes and login-name checks to the server through the app-wide HTTP factory and
 * reports each outcome to the caller's Handler. Each method fills a map of short request keys and
 * passes a listener with a request code string. The listener's onComplete turns the response into
 * a Message whose what is one of the SET_ constants and whose obj, when set, is a prompt string
 * for display. An empty errorMsg means a response arrived, and a parsed RET status of "0" means
 * the server accepted the request.
 */
package com.bratanor.servicesImpl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserInfoImpl {
	public static final int GET_INFOMSG_SUCCESS = 101;
	public static final int GET_INFOMSG_FAIL = 102;
	/**
	 * These are Handler what codes. Failure messages always carry a prompt in obj.
	 */
	public static final int SET_INFOMSG_SUCCESS = 103;
	public static final int SET_INFOMSG_FAIL = 104;
	public static final int SET_LOGINNAME_SUCCESS = 105;
	public static final int SET_LOGINNAME_FAIL = 106;
	private Context mContext;

	public UserInfoImpl(Context context) {
		mContext = context;
	}

	/**
	 * update userinfo and chinfo (opt=0 signature,1 head,2 userinfo)
	 * 
	 * @param handler
	 * @param userInfo
	 * @param chInfo
	 * @param loginName
	 * @param opt
	 */
	public void changeUserInfo(final Handler handler, UserInfo userInfo,
			ChInfo chInfo, String loginName, final String opt) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("UID", userInfo.getId());
		parames.put("USNA", userInfo.getRealName());
		parames.put("BHD", userInfo.getBirthday());
		parames.put("EMA", userInfo.getEmail());
		parames.put("TEL", userInfo.getTel());
		parames.put("GEND", String.valueOf(userInfo.getGender()));
		parames.put("SIGN", userInfo.getSignature());
		parames.put("HPU", userInfo.getHeadUrl());
		// opt is sent as TYPE and is also read again in onComplete to choose the result text.
		parames.put("TYPE", opt);
		parames.put("LONA", loginName);
		// Without a child record the child keys are still sent, as empty strings.
		if (chInfo != null) {
			parames.put("CID", chInfo.getId());
			parames.put("CNAM", chInfo.getRealName());
			parames.put("CBHD", chInfo.getChBir());
			parames.put("CGEN", chInfo.getGender());
		} else {
			parames.put("CID", "");
			parames.put("CNAM", "");
			parames.put("CBHD", "");
			parames.put("CGEN", "");
		}
		RequestListener<ResponseBean> ll = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean rBean) {

				String returnMsg = rBean.errorMsg;
				Message msg = handler.obtainMessage();
				// A non-empty errorMsg is reported with a generic failure text whatever opt was.
				// errorMsg must not be null, or equals throws.
				if (returnMsg.equals("")) {
					RET ret = (RET) rBean.resolveToObject(RET.class);
					// For an opt outside 0 to 2, obj stays unset while what is still set.
					if ("0".equals(ret.getRet())) {
						if ("0".equals(opt))
							msg.obj = "修改签名成功！";
						else if ("1".equals(opt))
							msg.obj = "修改头像成功！";
						else if ("2".equals(opt))
							msg.obj = "修改资料成功！";
						msg.what = SET_INFOMSG_SUCCESS;
					} else {
						if ("0".equals(opt))
							msg.obj = "修改签名失败！";
						else if ("1".equals(opt))
							msg.obj = "修改头像失败！";
						else if ("2".equals(opt))
							msg.obj = "修改资料失败！";
						msg.what = SET_INFOMSG_FAIL;
					}
				} else {
					msg.obj = "修改失败！";
					msg.what = SET_INFOMSG_FAIL;
				}

				handler.sendMessage(msg);
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(parames, ll, "EDU1102");
	}

	public void isSameLoginName(final Handler handler, String loginName) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("LONA", loginName);
		RequestListener<ResponseBean> ll = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean rBean) {

				String returnMsg = rBean.errorMsg;
				Message msg = handler.obtainMessage();
				if (returnMsg.equals("")) {
					RET ret = (RET) rBean.resolveToObject(RET.class);
					// A status of "0" means the name is free. That success message carries no obj.
					if ("0".equals(ret.getRet())) {
						msg.what = SET_LOGINNAME_SUCCESS;
					} else {
						msg.obj = "登录名已存在,请重新输入！";
						msg.what = SET_LOGINNAME_FAIL;
					}
				} else {
					msg.obj = "登录名验证失败！";
					msg.what = SET_LOGINNAME_FAIL;
				}
				handler.sendMessage(msg);
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(parames, ll, "EDU10014");
	}

	/**
	 * 修改个人信息返回的json对象
	 * 
	 * @ClassName: RET
	 */
	public class RET {
		/**
		 * The response status is stored here and exposed as getRet and setRet rather than under
		 * the field's own name.
		 */
		private String STA;

		public String getRet() {
			return STA;
		}

		public void setRet(String ret) {
			this.STA = ret;
		}
	}

}
