/*
 * Manages the app's on-disk cache tree and a small saved-login list. getInstance must run first:
 * every call resets the static rootPath (an eduSun folder on mounted external storage, otherwise
 * under the app cache dir) and dataPath (the app files dir), makes sure the root folder and a
 * .nomedia marker exist, and lazily creates the shared instance and its FileOperater. The instance
 * methods then resolve, create, empty and measure per-user subfolders under rootPath. Reading and
 * rewriting alldata.txt is handed to FileOperater.
 */
package com.bratanor.data;

import android.content.Context;
import android.os.Environment;

import com.bratanor.util.PhotoProcess;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * 缓存文件夹的管理类
 */
public class FileCacheUtil {
	
	/**
	 * These selectors pick a folder for clearCache and getCachePath; for example, MSG_AUDIO means
	 * <user>/msg/audio under rootPath.
	 */
	public static final int EDU_SUN=0;
	public static final int USER=1;
	public static final int IMAGE=2;
	public static final int MSG=3;
	public static final int MSG_IMG=4;
	public static final int MSG_AUDIO=5;
	
	private static FileOperater operater;
	private static FileCacheUtil util;
	private static String rootPath;
	private static String dataPath;
	private final String ALL_DATA = "alldata.txt";
	
	public static FileCacheUtil getInstance(Context context){
		dataPath = context.getFilesDir().getAbsolutePath();
		if(isSDCardexist(context)) {
			rootPath = Environment.getExternalStorageDirectory() + File.separator+"eduSun";
		}else{
			rootPath = context.getCacheDir().getAbsolutePath() + File.separator+"eduSun";
		}
		File dirFile = new File(rootPath);
		if(!dirFile.exists())
			dirFile.mkdirs();
		// A .nomedia file tells the Android media scanner to skip this tree, so cached pictures
		// and audio stay out of media apps. If creating it fails, the error is only logged.
		File spFile = new File(rootPath,".nomedia");
		if(!spFile.exists())
			try {
				spFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		// The paths above are reset on every call, even after the singleton exists, so the latest
		// context decides whether storage is external or internal.
		if(util == null)
			util = new FileCacheUtil();
		if(operater==null)
			operater = new FileOperater();
		return util;
	}
	
	/**
	 * Returns null for EDU_SUN, MSG and any unlisted type. Type 7 resolves the same way as IMAGE,
	 * and MSG_IMG ignores the user folder and uses PhotoProcess.FILE_PATH. No directory is created
	 * here.
	 */
	public File getCachePath(int type){
		File file = null;
		File userFile = new File(rootPath,StaticData.getInstance().getUserID());
		switch (type) {
		case USER:
			file = userFile;
			break;
		case IMAGE:
		case 7:
			file = new File(userFile, "image");
			break;
		case MSG_IMG:
			file = new File(PhotoProcess.FILE_PATH);
			break;
		case MSG_AUDIO:
			File parent = new File(userFile, "msg");
			file = new File(parent, "audio");
			break;
		// Type 6 picks headimage when the current user id is empty and photo otherwise.
		case 6:
			if ("".equals(StaticData.getInstance().getUserID()))
				file = new File(userFile, "headimage");
			else
				file = new File(userFile, "photo");
		}

		return file;
	}
	
	/**
	 * Creates <userId> with image, msg and photo, plus msg/img and msg/audio. Folders that already
	 * exist are left alone, so repeated calls are harmless.
	 */
	public void mkUserDir(String userId){
		File userPath = new File(rootPath,userId);
		if(!userPath.exists())
			userPath.mkdirs();
		
		File imgsPath = new File(userPath,"image");
		File msgPath = new File(userPath,"msg");
		File photoPath = new File(userPath,"photo");
		if(!imgsPath.exists())
			imgsPath.mkdirs();
		if(!msgPath.exists())
			msgPath.mkdirs();
		if(!photoPath.exists())
			photoPath.mkdirs();
		
		File imgPath = new File(msgPath,"img");
		File audioPath = new File(msgPath,"audio");
		if(!imgPath.exists())
			imgPath.mkdirs();
		if(!audioPath.exists())
			audioPath.mkdirs();
	}
	
	public List<String[]> getUserList(){
		return operater.getUserList(dataPath+File.separator+ALL_DATA);
	}
	
	public void updateAlldata(String userid,String password,String remember){
		String alldata = dataPath+File.separator+ALL_DATA;
		// Each record has the form userid;password;remember with no trailing newline. FileOperater
		// drops any earlier line for the same id before adding this one.
		String lastTest = userid+";"+password+";"+remember;//拼接写入的字符串
		operater.updateCacheData(alldata, userid, lastTest);
	}
	
	/**
	 * type selects which folder under rootPath is emptied. EDU_SUN covers every user's data, and
	 * an unknown type does nothing.
	 */
	public void clearCache(String userid , int type){
		File userdir = null;
		switch (type) {
		case EDU_SUN:
			userdir = new File(rootPath);
			break;
		case USER:
			userdir = new File(rootPath+File.separator+userid);
			break;
		case IMAGE:
			userdir = new File(rootPath+File.separator+userid+File.separator+"image");
			break;
		case MSG:
			userdir = new File(rootPath+File.separator+userid+File.separator+"msg");
			break;
		case MSG_IMG:
			userdir = new File(rootPath+File.separator+userid+File.separator+"msg"+File.separator+"img");
			break;	
		case MSG_AUDIO:
			userdir = new File(rootPath+File.separator+userid+File.separator+"msg"+File.separator+"audio");
			break;	
		default:
			break;		
		}
		if(userdir !=null && userdir.exists())
			deleteFile(userdir);
	}
		
	/**
	 * Recurses into directories and deletes the regular files it reaches.
	 */
	private void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			for (int i = 0; i < childFile.length; i++) {
				deleteFile(childFile[i]);
			}
		} else {
			file.delete();
		}
	}
	
	/**
	 * Sums file lengths recursively. If file is not a readable directory, listFiles returns null
	 * and the resulting NullPointerException is caught, so the call returns the sum so far (0 at
	 * the top level).
	 */
	public long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 格式化单位 <br/>
	 * B KB MB GB TB
	 * 
	 * @param size
	 * @return
	 */
	public String getFormatSize(double size) {
		// Divides by 1024 until the next unit would fall below 1, then rounds half-up to two
		// places; 1536 gives 1.50KB. Under 1024 the raw double is printed, so 500 gives 500.0B.
		double kiloByte = size / 1024;
		String formatSize = "";
		if (kiloByte < 1) {
			formatSize = String.valueOf(size) + "B";
		} else {
			double megaByte = kiloByte / 1024;
			if (megaByte < 1) {
				BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
				formatSize = String.valueOf(result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()) + "KB";
			} else {
				double gigaByte = megaByte / 1024;
				if (gigaByte < 1) {
					BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
					formatSize = String.valueOf(result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()) + "MB";
				} else {
					double teraBytes = gigaByte / 1024;
					if (teraBytes < 1) {
						BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
						formatSize = String.valueOf(result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()) + "GB";
					} else {
						BigDecimal result4 = new BigDecimal(teraBytes);
						formatSize = String.valueOf(result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()) + "TB";
					}
				}
			}
		}
		return formatSize;
	}
	
	/**
	 * Also creates the eduSun folder in whichever location it picks, as a side effect of the
	 * check.
	 */
	private static boolean isSDCardexist(Context context) {
		if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File sd = new File(Environment.getExternalStorageDirectory(), "eduSun");
			if (!sd.exists())
				sd.mkdir();
			return true;
		} else {
			File cache = new File(context.getCacheDir().getAbsolutePath(), "eduSun");
			if (!cache.exists())
				cache.mkdir();
			return false;
		}
	}
}
