/*
 * Sends profile-change, verification-code and bonus-query requests through the app's shared HTTP
 * factory and reports each result to a Handler as a Message. Each public request method builds a
 * parameter map and a RequestListener, then passes both with a transaction code to
 * mHttpFactory.helper. The listener's onComplete first checks that the transport layer reported
 * the success text, then parses the response body and maps it to one of the int constants below.
 * Only the Handler constructor sets handler, which every onComplete dereferences, so callers that
 * send requests must build the helper with a Handler. Parsed results go into shared fields that
 * each response overwrites.
 */
package com.bratanor.edusun.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.setting.model.QueryBonus;
import com.bratanor.edusun.setting.model.UpdataUserInfo;
import com.bratanor.edusun.setting.util.UpdataUserInfoUtil;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：修改个人信息
 */
public class UserInfoHelper {
    /**
     * Result codes placed in Message.what. 103 and 104 come only from STA 2 and 3 in the head and
     * login-name requests, 105 only from getCode, and 106 only from queryBonus. 110 is used
     * whenever the transport failed, with the error text in obj.
     */
    public static final int SET_INFOMSG_SUCCESS = 101;
    public static final int SET_INFOMSG_FAIL = 102;
    public static final int SET_LONA_EXITED = 103;
    public static final int SET_LONA_ONECE = 104;
    public static final int GET_CODE_SUCCESS = 105;
    public static final int QUERYSUCCESS = 106;
    public static final int MSG_OTHER = 110;
    private Context mContext;
    private Handler handler;
    /**
     * Last parsed status response; every listener except the bonus query writes it.
     */
    private UpdataUserInfo updataUserInfo;
    /**
     * Last bonus list parsed by queryBonus, which is also sent as msg.obj.
     */
    private List<QueryBonus> queryBonus;

    public UserInfoHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The constructor to use before calling any request method: the handler given here receives
     * every result.
     */
    public UserInfoHelper(Handler handler) {
        this.handler = handler;
    }

    public UserInfoHelper() {
    }

    /**
     * 更改头像
     *
     * @param headUrl
     */
    public void changeUserhead(String headUrl) {
        // Sends the new head image URL under key HEUR with transaction EDU1102. Name, gender,
        // login name, birthday and signature use the same code; only the parameter key differs.
        Map<String, String> param = new HashMap<String, String>();
        param.put("HEUR", headUrl);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                // errorMsg carries the transport outcome; it must equal the success text exactly
                // before the body is parsed.
                String returnMsg = bean.errorMsg;
                // obtainMessage ties the message to handler, and sendMessage below delivers it on
                // the handler's thread.
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    // STA mapping traced: 0 gives SET_INFOMSG_SUCCESS (101), 2 gives
                    // SET_LONA_EXITED (103), 3 gives SET_LONA_ONECE (104), and any other value,
                    // such as 5, gives SET_INFOMSG_FAIL (102).
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        msg.what = SET_INFOMSG_SUCCESS;
                    } else if ("2".equals(ret)) {
                        msg.what = SET_LONA_EXITED;
                    }
                    else if("3".equals(ret))
                    {
                        msg.what=SET_LONA_ONECE;
                    }
                    else {
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    // Transport failure: the error text goes in obj so the receiver can display
                    // it.
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        // Dispatches the request; results reach the caller only through the listener's onComplete.
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1102");
    }

    /**
     * 更改用户姓名
     *
     * @param rena
     */
    public void changeUserName(String rena) {
        // Same flow as changeUserhead, with key RENA. Here only STA 0 counts as success, and every
        // other status, including 2 and 3, becomes SET_INFOMSG_FAIL.
        Map<String, String> param = new HashMap<String, String>();
        param.put("RENA", rena);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        msg.what = SET_INFOMSG_SUCCESS;
                    } else {
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1102");
    }

    /**
     * 更改性别
     *
     * @param gender
     */
    public void changeUserGend(String gender) {
        // Gender goes under key GEND, with the same two-way success or fail split on STA.
        Map<String, String> param = new HashMap<String, String>();
        param.put("GEND", gender);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        msg.what = SET_INFOMSG_SUCCESS;
                    } else {
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1102");
    }

    /**
     * 更改用户登录名
     *
     * @param lona
     */
    public void changeUserLoginName(String lona) {
        // Login-name change under key LONA. Like changeUserhead, it gives STA 2 and 3 their own
        // codes, so the receiving screen can tell those cases apart from a plain failure.
        Map<String, String> param = new HashMap<String, String>();
        param.put("LONA", lona);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        msg.what = SET_INFOMSG_SUCCESS;
                    } else if ("2".equals(ret)) {
                        msg.what = SET_LONA_EXITED;
                    }
                    else if("3".equals(ret))
                    {
                        msg.what=SET_LONA_ONECE;
                    }
                    else {
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1102");
    }

    /**
     * 更改生日
     *
     * @param birth
     */
    public void changeUserBirthday(String birth) {
        // Birthday goes under key BIRT, with the two-way success or fail split on STA.
        Map<String, String> param = new HashMap<String, String>();
        param.put("BIRT", birth);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        msg.what = SET_INFOMSG_SUCCESS;
                    } else {
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1102");
    }

    /**
     * 更改签名
     *
     * @param sign
     */
    public void changeUserSign(String sign) {
        // Signature goes under key SIGN; SingActivity reacts to codes 101, 102 and 110 from this
        // method.
        Map<String, String> param = new HashMap<String, String>();
        param.put("SIGN", sign);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        msg.what = SET_INFOMSG_SUCCESS;
                    } else {
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1102");
    }

    /**
     * 更改电话号码
     *
     * @param tel 手机号码
     */
    public void changeUserTel(String tel, String vacd) {
        // Phone change sends the number under LONA together with the code under VACD, through
        // transaction EDU1111 instead of EDU1102.
        Map<String, String> param = new HashMap<>();
        param.put("LONA", tel);
        param.put("VACD", vacd);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        msg.what = SET_INFOMSG_SUCCESS;
                    } else {
                        // Unlike the EDU1102 methods, a failed status here also carries the parsed
                        // UpdataUserInfo in obj, so the receiver can read the server's reply.
                        msg.obj = updataUserInfo;
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1111");
    }

    /**
     * 获取验证码
     *
     * @param tel  手机号
     * @param type 验证码类型
     */
    public void getCode(String tel, String type) {
        // Requests a verification code for the number under LONA with the caller's TYPE, through
        // transaction EDU1003.
        Map<String, String> param = new HashMap<String, String>();
        param.put("LONA", tel);
        param.put("TYPE", type);

        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    updataUserInfo = UpdataUserInfoUtil.getUpdataInfo(bean.success);
                    String ret = updataUserInfo.getSTA();
                    if ("0".equals(ret)) {
                        // Success is reported as GET_CODE_SUCCESS (105) rather than 101, so one
                        // handler can tell a sent code from a completed change.
                        msg.what = GET_CODE_SUCCESS;
                    } else {
                        msg.obj = updataUserInfo;
                        msg.what = SET_INFOMSG_FAIL;
                    }
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1003");
    }

    /**
     * 查询奖励信息
     *
     */
    public void queryBonus(String loginName) {
        // Queries bonus records for the login name under LONA through transaction EDU1303.
        Map<String, String> param = new HashMap<String, String>();
        param.put("LONA", loginName);


        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ResponseBean bean) {
                String returnMsg = bean.errorMsg;
                Message msg = handler.obtainMessage();
                if (returnMsg.equals("请求成功"))//网络请求成功，业务状态不一定返回成功
                {
                    // There is no STA check here. Whenever the transport succeeded, whatever list
                    // resolveToListByGson returns for the body is stored and reported as
                    // QUERYSUCCESS.
                    queryBonus=bean.resolveToListByGson(bean.success,QueryBonus.class);
                    msg.obj = queryBonus;
                    msg.what = QUERYSUCCESS;
                } else {
                    msg.obj = returnMsg;
                    msg.what = MSG_OTHER;
                }
                handler.sendMessage(msg);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1303");
    }
}
