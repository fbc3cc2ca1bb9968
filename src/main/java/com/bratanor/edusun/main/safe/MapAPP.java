/*
 * Application class that creates and initializes the single Baidu map manager at start-up and
 * keeps a static reference to itself so the static listener can show toasts. It shows a toast when
 * initialization returns false. MapLoc reads the public manager field and may recreate it.
 */
package com.bratanor.edusun.main.safe;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MapAPP extends Application {

    public static String mStrKey = "YOUR_BAIDU_MAP_KEY";
    static MapAPP instance;

    boolean m_bKeyRight = true;
    public BMapManager mBMapManager = null;

    public void onCreate() {
        super.onCreate();
        instance = this;

        if (mBMapManager == null) {
            mBMapManager = new BMapManager(this);
        }
        if (!mBMapManager.init(mStrKey, new MyGeneralListener())) {
            Toast.makeText(this, "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }

    }

    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // Code 2 shows a network-error toast and code 3 shows a prompt for valid search
            // conditions; other codes are ignored.
            if (iError == 2) {
                Toast.makeText(MapAPP.instance, "您的网络出错啦！", Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(MapAPP.instance, "输入正确的检索条件！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Only code 300 is handled, with a toast asking for a correct authorization key.
            if (iError == 300) {
                // 授权Key错误：
                Toast.makeText(MapAPP.instance, "请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();


            }
        }
    }

}
