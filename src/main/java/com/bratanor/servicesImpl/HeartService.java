/*
 * Runs a background loop that checks connectivity every 10 seconds and broadcasts whether the
 * network is available. It also holds the static unread-message map read by other classes. onBind
 * creates that map and enables the loop, and connect starts the loop thread, so binding must come
 * first or the thread exits at once. onDestroy clears the map and the flag, and the loop stops
 * after its current sleep.
 */
package com.bratanor.servicesImpl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bratanor.data.DataCache;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.util.LogUtil;
import com.bratanor.util.NetworkCheck;
import com.bratanor.xml.bean.MessageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络检测心跳服务
 */
public class HeartService extends Service {

    private static final String TAG = HeartService.class.getSimpleName();

    private boolean runFlag = false;

    public static final String ACTION_NET_OK = "netOk";

    public static final String ACTION_NET_ERROR = "netError";

    public static final String ACTION_SSO_ONLINE = "sso.onLine";

    public static final String ACTION_SSO_FAILED = "sso.failed";

    /**
     * Unread messages grouped by key and shared statically. It stays null until the first bind and
     * becomes null again on destroy, so readers must handle null.
     */
    public static Map<String, List<MessageInfo>> unMsgList = null;

    public static boolean soundOn = true;

    public class MyBinder extends Binder {
        public HeartService getService() {
            return HeartService.this;
        }
    }

    /**
     * 每10秒检测一次联网情况
     */
    private Runnable ssoRunn = new Runnable() {

        @Override
        public void run() {
            // Counts consecutive failed checks and is passed to DataCache before each increment.
            // It resets to 0 only when the network and internet are up, the user was not kicked,
            // and the XMPP connection is missing or not authenticated.
            int errorCount = 0;
            while (runFlag) {
                try {
                    Thread.sleep(10 * 1000);
                    //首先检测联网情况
                    if (!NetworkCheck.checkNetwork(EduSunApp.context)) {
                        DataCache.setNoNetWorkTime(errorCount);
                        errorCount++;
                        sendBroadcast(new Intent(ACTION_NET_ERROR));
                        continue;
                    }
                    // ACTION_NET_OK is broadcast once the device reports a network, before the
                    // internet check, so it can be sent even when that check then fails.
                    sendBroadcast(new Intent(ACTION_NET_OK));
                    if (!NetworkCheck.checkInternet()) {
                        DataCache.setNoNetWorkTime(errorCount);
                        errorCount++;
                        continue;
                    }
                    if (!XmppService.bKicked && (XmppService.getConnection() == null || !XmppService.getConnection().isAuthenticated())) {//本地连接未认证
                        DataCache.setHasNetWorkTime();
                        errorCount = 0;
                    }
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "检查联网心跳出错", e);
                } catch (Exception e) {
                    LogUtil.e(TAG, "检查联网心跳出错", e);
                }
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // The map is created only if absent, so rebinding keeps existing unread entries.
        if (unMsgList == null) {
            unMsgList = new HashMap<>();
        }
        runFlag = true;
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unMsgList = null;
        runFlag = false;
        LogUtil.d(TAG, "服务关闭－－－－－－－－－－－");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Each call starts a new thread running the loop, and it relies on runFlag being true already.
     */
    public void connect() {
        new Thread(ssoRunn).start();
    }
}
