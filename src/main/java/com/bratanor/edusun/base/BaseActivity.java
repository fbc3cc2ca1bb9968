package com.bratanor.edusun.base;

import android.support.v4.app.FragmentActivity;

/**
 * 界面基类。继承FragmentActivity，子界面可用getSupportFragmentManager()管理Fragment和弹出框。
 */
public class BaseActivity extends FragmentActivity {
}
