/*
 * Downloads an update package into the app's private files directory, shows percentage progress on
 * an optional progress bar and text view, and opens the package installer when the download
 * succeeds. startDownLoad passes a callback to HttpUtils. The callback updates the progress fields
 * and writes the total once to the DOWN_LOAD preferences. On success it saves the current size and
 * percentage before installing, and on failure it deletes the partial file. cancelDownLoad or
 * pauseDownLoad stop the handler, and screens that start a download should cancel it when they
 * finish. closeBackKey and openBackKey decide whether onKeyDown swallows the back key.
 */
package com.bratanor.edusun.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.httpclient.http.HttpUtils;
import com.bratanor.httpclient.http.exception.HttpException;
import com.bratanor.httpclient.http.http.HttpHandler;
import com.bratanor.httpclient.http.http.ResponseInfo;
import com.bratanor.httpclient.http.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

/**
 * APP升级Activity基类：
 * 调用了startDownLoad的界面应在结束时调用cancelDownLoad；
 * closeBackKey可以暂时锁住返回键，openBackKey解锁
 */
public class AppUpdateBaseActivity extends Activity {
	/**
	 * Created in onCreate, so startDownLoad must not run before onCreate.
	 */
	private HttpUtils httpUtils;
	/**
	 * Null when no download is running or after cancel or pause; that null check stops those
	 * methods from cancelling twice.
	 */
	private HttpHandler<File> handler;
	
	/**
	 * Backing store for saved percentage, current size and total size, under the keys below.
	 */
	private SharedPreferences sp = null;
	private final static String SP_NAME = "DOWN_LOAD";
	
	private final static String SCHEDULE = "Schedule";
	private final static String CURRENT = "Current";
	private final static String TOTAL = "Total";
	
	/**
	 * Static, so one flag is shared by every subclass instance. It is set true by the callback's
	 * onStart and cleared on success, failure, cancel, pause and in getInstallIntent;
	 * startDownLoad does nothing while it is true.
	 */
	public static boolean isDownLoading = false;
	/**应用存储路径*/
	private String save_path = "AppUpdateBaseActivity";
	/**是否开启返回键*/
	public boolean isOpenBackKey = true;
	/**是否是第一次进入onLoading中*/
	private boolean isFrist = false;
	
	/**加载的进度*/
	private int loadSchedule = -1;
	/**加载的大小*/
	private long loadCurrent = -1;
	/**加载总大小*/
	private long loadTotal = -1;
	

	/**
	 * save_path becomes the files directory plus the package name plus .apk. The same path is the
	 * download target, the file deleted on failure and the data passed to the installer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置应用存储路径
		save_path = this.getFilesDir() + File.separator + getApplicationInfo().packageName +".apk";
		sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		httpUtils = new HttpUtils();
		httpUtils.configSoTimeout(3000);// 超时时间为3秒
		httpUtils.configTimeout(3000);// 超时时间为3秒
		httpUtils.configRequestRetryCount(5);// 设置超时进行重连的次数
	}
	
	/**
	 * 打开返回键
	 * */
	protected void openBackKey(){
		isOpenBackKey = true;
	}
	
	/**
	 * 关闭返回键
	 * */
	protected void closeBackKey(){
		isOpenBackKey = false;
	}
	
	/**
	 * 开始下载应用
	 * @url 应用下载路径
	 * @progressBar 进度条
	 * @schedule 进度
	 * @autoResume 是否断点续传
	 * */
	protected void startDownLoad(String url,final ProgressBar progressBar,final TextView schedule,boolean autoResume){
		// A second call during a running download is ignored, not queued.
		if(!isDownLoading){
			// Marks the next onLoading call as the first, so only that call stores the total.
			isFrist = true;
			// autoResume lets the library continue an existing partial file. The returned handler
			// is kept so cancel and pause can stop this request.
			handler = httpUtils.download(url, save_path,autoResume,false,new RequestCallBack<File>() {
				// Last computed percentage, shared between onLoading and onSuccess.
				private int num;
				
				@Override
				public void onStart() {
					Log.i("AppUpdateBaseActivity","开始下载");
					isDownLoading = true;
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					//当前下载进度
					num = (int) (100* current/ total);
					//只在第一次回调时保存总长度
					if(isFrist){
						//保存数据的总长度
						saveTotal(total);
						isFrist = false;
					}
					// num is computed in long arithmetic before the int cast. For example, current
					// 500000 of total 2000000 gives 50000000 / 2000000 = 25, so the views show
					// 25%.
					loadCurrent = current;
					loadSchedule = num;
					// Either view may be null; each is updated only if it was supplied.
					if(progressBar != null){
						progressBar.setProgress(num);
					}
					if(schedule != null){
						schedule.setText(num+"%");
					}
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Log.i("AppUpdateBaseActivity","开始完成");
					// The total was already saved on the first progress call, so success saves
					// only size and percentage.
					saveCurrent(loadCurrent);
					saveSchedule(num);
					isDownLoading = false;
					//调用安装
					callInstallApk();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					isDownLoading = false;
					Log.i("AppUpdateBaseActivity","开始失败");
					// Removing the partial file means a later resumed download starts from zero.
					deleteApk();
				}
			});
		}
	}
	
	/**
	 * 取消下载
	 * */
	protected void cancelDownLoad(){
		// Same as pauseDownLoad except that no percentage is saved.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
			handler = null;
			isDownLoading = false;
		}
	}
	
	/**
	 * 暂停下载
	 * */
	protected void pauseDownLoad(){
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
			handler = null;
			isDownLoading = false;
			// Saves -1 if no progress callback had arrived before the pause.
			saveSchedule(loadSchedule);
		}
	}
	
	/**
	 * 删除apk
	 * */
	private void deleteApk(){
		File file = new File(save_path);  
        if(file.exists()) {  
            file.delete();  
        }
	}

    /**
            * 安装或者打开Android应用程序
            */
    public Intent getInstallIntent() {
    	isDownLoading = false;
        try {
            // Mode 644 gives the owner read and write and everyone else read. The installer runs
            // in another process and must read this file from private storage. An IOException is
            // only printed, and the intent is built anyway.
            String command = "chmod " + "644" + " " + save_path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        // Needed so the intent can start an activity from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system installer.
        intent.setDataAndType(Uri.fromFile(new File(save_path)), "application/vnd.android.package-archive");
        
        return intent;
    }
	
	/**
	 * 安装apk
	 * */
	public void callInstallApk(){
		startActivity(getInstallIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is blocked, and only while closed. Returning true consumes the event;
		// every other key goes to the default handling.
		if(!isOpenBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(getApplicationContext(), "应用进行紧急升级,请稍等", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 保存当前进度
	 * */
	public void saveSchedule(int schedule){
		Editor edit = sp.edit();
		edit.putInt(SCHEDULE,schedule);
		// commit writes synchronously before returning.
		edit.commit();
	}
	
	/**
	 * 获取当前进度
	 * */
	public int loadSchedule(){
		// -1 means no percentage has been saved.
		return sp.getInt(SCHEDULE,-1);
	}
	
	/**
	 * 保存总大小
	 * */
	public void saveTotal(long total){
		Editor edit = sp.edit();
		edit.putLong(TOTAL,total);
		edit.commit();
	}
	
	/**
	 * 获取总大小
	 * */
	public long loadTotal(){
		// The default -2 differs from loadCurrent's -1, so an unsaved total and an unsaved current
		// size can be told apart.
		return sp.getLong(TOTAL,-2);
	}
	
	/**
	 * 保存当前大小
	 * */
	public void saveCurrent(long current){
		Editor edit = sp.edit();
		edit.putLong(CURRENT,current);
		edit.commit();
	}
	
	/**
	 * 获取当前大小
	 * */
	public long loadCurrent(){
		return sp.getLong(CURRENT,-1);
	}
	

	/**
	 * 清空缓存
	 * */
	public void clearCache(){
		Editor edit = sp.edit();
		// Removes every key in DOWN_LOAD, so all three loaders return their defaults afterwards.
		edit.clear();
		edit.commit();
	}

}
