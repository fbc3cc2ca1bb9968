/*
 * Checks connectivity in two ways: checkNetwork asks the system for the active network and reports
 * true only for a connected Wi-Fi network or a connected mobile network that is not roaming, while
 * checkInternet sends an HTTP request to a fixed address and reports true only on a 200 response.
 * checkInternet keeps its URL and connection in static fields shared across calls; the connection
 * is cleared after every attempt so the next call opens a fresh one.
 */
package com.bratanor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkCheck
{
    /**
     * Non-null only during a check, because every path through checkInternet resets it to null.
     */
    private static HttpURLConnection urlCon;
    private static URL url;
    
    /**
     * 检测当前手机的网络状态情况<br/>
     * 移动网络漫游时视为不可用
     * @param context
     * @return boolean 若网络已连接返回true,否则返回false
     */
    public static boolean checkNetwork(Context context)
    {
        boolean isConn = false;
        if (context != null)
        {
            ConnectivityManager mConnectivityM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityM.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable())
            {
                // Other network types, such as Ethernet, fall through both branches and leave
                // isConn false.
                int netType = mNetworkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI)
                {
                    isConn = mNetworkInfo.isConnected();
                }
                else if (netType == ConnectivityManager.TYPE_MOBILE && !mTelephony.isNetworkRoaming())
                {
                    isConn = mNetworkInfo.isConnected();
                }
            }
        }
        
        return isConn;
    }
    
    /**
     * 检测Android设备能否上外网
     *
     * @return true 是  false  否
     */
    public static boolean checkInternet()
    {
        boolean result;
        int responseCode = 0;
        try
        {
            if (urlCon == null)
            {
                if (url == null)
                    url = new URL("http://www.edu-portal.example");
                urlCon = (HttpURLConnection) url.openConnection();
                urlCon.setConnectTimeout(5000);
                urlCon.connect();
            }
            // Any code other than 200, such as 204 or 404, gives false.
            responseCode = urlCon.getResponseCode();
            LogUtil.d("NetworkCheck", "responseCode=" + responseCode);
            if (responseCode == 200)
                result = true;
            else
                result = false;
            // 每次检测都重新连接：旧连接只会返回上次的响应码
            urlCon.disconnect();
            urlCon = null;
        }
        catch (Exception e)
        {
            // Covers timeouts and I/O failures; clearing the connection lets the next call
            // reconnect instead of reusing a broken one.
            urlCon = null;
            LogUtil.e("NetworkCheck", "检测网络是否能上网", e);
            result = false;
        }
        return result;
    }
}
