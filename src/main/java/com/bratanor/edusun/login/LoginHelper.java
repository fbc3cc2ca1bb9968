/*
 * Builds requests to the app's HTTP factory for registration (service code EDU1002), password
 * recovery (EDU1108) and login (EDU1001). Each request is a map of upper-case keys. Each callback
 * compares errorMsg with a fixed success text, parses the body, and posts one Message whose what
 * is one of the constants below and whose obj carries the result. The request methods post to the
 * Handler given to the constructor, so an instance built with the no-argument constructor cannot
 * run them. getServerTime instead asks over XMPP for the server time and blocks until a reply
 * arrives or times out.
 */
package com.bratanor.edusun.login;

import android.os.Handler;
import android.os.Message;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.login.util.LoginJsonUtil;
import com.bratanor.edusun.xmpp.packet.AsyTimeIQ;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 登录帮助类
 *
 */
public class LoginHelper {

	/**
	 * Result codes for Message.what, sent to the caller's handler.
	 */
	public final static int VACD_SUCCESS = 107;// 获取验证码成功
	public final static int REG_SUCCESS = 108;// 注册成功
	public final static int REG_FAIL = 109;// 注册失败
	public final static int MSG_SUCCESS = 101;// 获取信息成功
	public final static int MSG_FAIL = 102;// 获取信息失败
	public final static int MSG_OTHER = 103;// 其他
	public final static int MSG_USER = 104;
	public final static int MSG_START = 105;
	private Handler handler;
	public final static int GETBONUS_SUCCESS = 111;
	public final static int GETBONUS_FAIL = 112;
	
	public final static int MSG_ROLES = 106;//是否已有角色

	/**
	 * The handler given here receives every result Message from the three request methods.
	 */
	public  LoginHelper(Handler handler){
		this.handler = handler;
	}
	private LoginUserInfo login;
	
	public LoginHelper() {
		super();
	}
	/**
	 * 后台注册新用户
	 * @param rena 真实名称
	 * @param pwd  登录密码
	 * @param lona 注册登陆名，一般用于用户的手机号码
	 * @param rtyp 注册人类别
	 * @param vacd 验证码
	 * @param step 值为1，请求发送验证码；值为2，根据第一步验证码注册用户
	 */
	
	public void register(final String rena,final String pwd,final String lona,final String rtyp,final String vacd,final String step){
		Map<String,String> param = new HashMap<String,String>();
		param.put("RENA", rena);
		param.put("PWD", pwd);
		param.put("LONA", lona);
		param.put("RTYP", rtyp);
		param.put("VACD", vacd);
		param.put("STEP", step);
		// With STA "0", step "1" means a verification code was sent and step "2" means the user
		// was created, with the login name in obj. Any other STA is returned in obj as REG_FAIL.
		// Only the first parsed entry is read.
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(ResponseBean bean) {
				String returnMsg = bean.errorMsg;
				Message msg = handler.obtainMessage();
				if (returnMsg.equals("请求成功")) {
					List<REGISTERRET> ret = bean.resolveToListByGson(bean.success, REGISTERRET.class);
					if(null != ret){
						String sta = ret.get(0).getSTA();
						String loginName = ret.get(0).getLONA();
						if("0".equals(sta)&&"1".equals(step)){
							msg.what = VACD_SUCCESS; 
						}else if("0".equals(sta)&&"2".equals(step)){
							msg.obj = loginName;
							msg.what = REG_SUCCESS; 
						}else{
							msg.obj = sta;
							msg.what = REG_FAIL;
						}
					}
					
				} else {
					// When errorMsg is not the success text, the text itself goes to the caller as
					// MSG_OTHER.
					msg.obj = returnMsg;
					msg.what = MSG_OTHER;
				}
				handler.sendMessage(msg);

			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1002");
	}
	/**
	 * 找回密码
	 * @param lona 登陆名称
	 * @param npwd 新密码
	 * @param vacd 验证码
	 * @param step 值为1，请求发送验证码；值为2，根据第一步发送的验证码修改密码
	 */
	public void findPassword(final String lona,final String npwd,final String vacd,final String step) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("LONA", lona);
		param.put("NPWD", npwd);
		param.put("VACD", vacd);
		param.put("STEP", step);
		// Same outcome mapping as register, except a successful step 2 sends REG_SUCCESS with no
		// obj.
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(ResponseBean bean) {
				String returnMsg = bean.errorMsg;
				Message msg = handler.obtainMessage();
				if (returnMsg.equals("请求成功")) {
					List<REGISTERRET> ret = bean.resolveToListByGson(bean.success, REGISTERRET.class);
					if(null != ret){
						String sta = ret.get(0).getSTA();
						if("0".equals(sta)&&"1".equals(step)){
							msg.what = VACD_SUCCESS; 
						}else if("0".equals(sta)&&"2".equals(step)){
							msg.what = REG_SUCCESS; 
						}else{
							msg.obj = sta;
							msg.what = REG_FAIL;
						}
					}
					
				} else {
					msg.obj = returnMsg;
					msg.what = MSG_OTHER;
				}
				handler.sendMessage(msg);

			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1108");
		
	}

	
	/**
	 * 登录
	 * @param name 用户名
	 * @param password 密码
	 */
	public void login(final String name, final String password) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("LONA", name);
		param.put("PWD", password);
		
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(ResponseBean bean) {
				String returnMsg = bean.errorMsg;
				Message msg = handler.obtainMessage();
				if (returnMsg.equals("请求成功")) {
					// The parsed user is kept in the field and sent in both outcomes. STA "0"
					// gives MSG_SUCCESS, and any other STA gives MSG_FAIL so the caller can show
					// the reason.
					login = LoginJsonUtil.getUserInfo(bean.success);
					if (null != login) {
						String sta = login.getSTA();
						if ("0".equals(sta)) {
							msg.obj = login;
							msg.what = MSG_SUCCESS;
						} else {
							msg.obj = login;
							msg.what = MSG_FAIL;
						}
					}
				} else {
					msg.obj = returnMsg;
					msg.what = MSG_OTHER;
				}
				handler.sendMessage(msg);

			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1001");

	}
	 /**
	 * 获取时间
	 */
	public String getServerTime() throws Exception {
	    	String time = null;
	    	String utc = null;
	        AsyTimeIQ_Send asyTimeIQ_Send = new AsyTimeIQ_Send();
	        asyTimeIQ_Send.setType(IQ.Type.GET);
	        // The query goes to the current user's JID, built from StaticData's user id and
	        // domain.
	        asyTimeIQ_Send.setTo(StaticData.getInstance().getUserID()+"@"
					+StaticData.getInstance().GetDM());
	        // The collector is created before the packet is sent and filtered by packet id, so the
	        // reply cannot arrive unseen.
	        PacketCollector collector = XmppService.getConnection()
					.createPacketCollector(new PacketIDFilter(asyTimeIQ_Send.getPacketID()));
	        XmppService.getConnection().sendPacket(asyTimeIQ_Send);
	        // Blocks for up to Smack's reply timeout. The result is null on timeout or on an error
	        // reply.
	        Packet response = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel(); // Stop queuing results
			if (response != null && response.getError() == null) {
			    AsyTimeIQ asyTimeIQ  = (AsyTimeIQ)response;
			    utc = asyTimeIQ.getUtc();
			    // Only the first "T" is replaced, so a value shaped like yyyy-MM-ddTHH:mm:ss
			    // becomes yyyy-MM-dd HH:mm:ss.
			    time = utc.replaceFirst("T", " ");
			}
		return time;
	}
    public class AsyTimeIQ_Send extends IQ {
        @Override
        public String getChildElementXML() {
            // The request body is an empty query element in the jabber:iq:time namespace.
            StringBuffer msgContext = new StringBuffer("");
            msgContext.append("<query xmlns=").append("\"jabber:iq:time\"").append("/>");
            return msgContext.toString();
        }
    }
	//================以下为内部类用于转换数据===========//	
	public class REGISTERRET {
		private String STA;
		private String LONA;
		public String getSTA() {
			return STA;
		}
		public void setSTA(String sTA) {
			STA = sTA;
		}
		public String getLONA() {
			return LONA;
		}
		public void setLONA(String lONA) {
			LONA = lONA;
		}
		
	}
}
