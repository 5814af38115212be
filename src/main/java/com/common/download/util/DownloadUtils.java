/*
 * Static helpers that place download files and send commands to DownloadService. Each command
 * method puts a type code and the item's download URL into an Intent and calls startService, and
 * the service resolves the URL back to a DownloadInfo. The start methods check connectivity first.
 * addDownload then creates the DownloadInfo on first use, stores it on the item and sends command
 * 6.
 */
package com.common.download.util;

import android.content.Context;
import android.content.Intent;

import com.common.download.entity.DownloadInfo;
import com.common.download.entity.DownloadPaths;
import com.common.download.entity.DownloadPaths.DirectoryType;
import com.common.download.services.DownloadService;
import com.common.model.DownloadItem;
import com.common.util.DeviceUtils;
import com.taldalia.Avatar.gm.toast.GmToast;
import demo.example.com.libex.log.LogUtil2;

import java.io.File;

public class DownloadUtils{

	/**
	 * If the directory cannot be created the parent is null, and java.io.File then uses the file
	 * name alone as the path.
	 */
	public static File getFile(DownloadItem task){
		return new File(getDirectoryPath(task.getType()),task.getFileName());
	}
	
	/**
	 * Returns null when the download root or the type's subfolder is missing and mkdir fails.
	 * mkdir creates only one level, so the root must exist before the subfolder is made. For
	 * example, type 1 with no download folder creates download, then download/img, and returns
	 * IMAGE_DIR.
	 */
	private static String  getDirectoryPath(int type){
		String path = null;
		File rootDir = new File(DownloadPaths.DOWNLOAD_DIR);
		if(!rootDir.exists()){
			if(!rootDir.mkdir()){
				//创建文件夹失败
				LogUtil2.logDebug("getFilePath>>>"+rootDir+"Create ERROR!");
				return path;
			}
		}
		if(type == DirectoryType.IMAGE){//图片类型
			File imgDir = new File(DownloadPaths.IMAGE_DIR);
			if(!imgDir.exists()){
				if(!imgDir.mkdir()){
					LogUtil2.logDebug("getFilePath>>>"+imgDir+"Create ERROR!");
					return path;
				}
			}
			path = DownloadPaths.IMAGE_DIR;
		}
		else if (type == DirectoryType.APP) {//应用类型
			File appDir = new File(DownloadPaths.APP_DIR);
			if(!appDir.exists()){
				if(!appDir.mkdir()){
					LogUtil2.logDebug("getFilePath>>>"+appDir+"Create ERROR!");
					return path;
				}
			}
			path = DownloadPaths.APP_DIR;
		}
		else {//其他类型
			File otherDir = new File(DownloadPaths.OTHER_DIR);
			if(!otherDir.exists()){
				if(!otherDir.mkdir()){
					LogUtil2.logDebug("getFilePath>>>"+otherDir+"Create ERROR!");
					return path;
				}
			}
			path = DownloadPaths.OTHER_DIR;
		}
		return path;
 	}
	
	/**暂停下载*/
	public static void pauseDownload(Context applicationContext ,
					DownloadItem task){
		LogUtil2.logDebug("DownloadUtils pauseDownload>>>>>");
		DownloadInfo info = task.getDownloadInfo();
		Intent intent = new Intent(applicationContext,DownloadService.class);
		// No appPkgName extra is added, so the service looks the URL up with a null package name.
		intent.putExtra("type", 3);
		intent.putExtra("url", info.downloadUrl);
		applicationContext.startService(intent);
	}
	
	/**继续下载*/
	public static void continueDownload(Context applicationContext ,
					DownloadItem task){
		LogUtil2.logDebug("DownloadUtils continueDownload>>>>>");
		DownloadInfo info = task.getDownloadInfo();
		Intent intent = new Intent(applicationContext,DownloadService.class);
		intent.putExtra("type", 5);
		intent.putExtra("url", info.downloadUrl);
		applicationContext.startService(intent);
	}
	
	/**取消下载*/
	public static void cancelDownload(Context applicationContext ,
					DownloadItem task){
		DownloadInfo info = task.getDownloadInfo();
		Intent intent = new Intent(applicationContext,DownloadService.class);
		// Code 4 maps to cancelTask in DownloadService.dealCommand.
		intent.putExtra("type", 4);
		intent.putExtra("url", info.downloadUrl);
		applicationContext.startService(intent);
	}
	
	
	/**
     * 开始下载
     * @param context
     * @param task 下载任务
     * @param silent 是否静默下载
     */
    public static void startDownload(Context context, DownloadItem task, boolean silent) {
    	LogUtil2.logDebug("DownloadUtils startDownload silent>>"+silent);
		// With no network the item is dropped, not queued, and the toast shows only for non-silent
		// requests.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			LogUtil2.logDebug("DownloadUtils NOT NetworkAvailable>>");
			if(!silent){
				GmToast.showToast(context, "无网络");
			}
		} else {
			addDownload(context,task,silent);
		}
	}

	/**
     * 网络可用时添加下载任务
     * @param context
     * @param task 下载任务
     * @param silent 是否静默下载
     */
    public static void downloadIfNetworkAvailable(Context context, DownloadItem task, boolean silent) {
		// Same check and behavior as startDownload.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			LogUtil2.logDebug("DownloadUtils NOT NetworkAvailable>>");
			if(!silent){
				GmToast.showToast(context, "无网络");
			}
		} else {
			addDownload(context,task,silent);
		}
	}

	/**往下载队列中添加下载任务*/
	private static void addDownload(Context applicationContext,
						DownloadItem task,boolean silent){
		LogUtil2.logDebug("addDownload >>>");
		DownloadInfo info = task.getDownloadInfo();
		// The DownloadInfo is built once per item and reused, so later calls only update silent.
		if(info == null){
			info = new DownloadInfo();
			info.downloadItem = task;
			info.type = task.getType();
			LogUtil2.logDebug("addDownload info.mType>>>" + info.type);
			// May be null if the folder could not be created.
			info.dirPath = getDirectoryPath(info.type);
			info.fileName = task.getFileName();
			info.downloadUrl = task.getDownLoadUrl();
			info.createTime = System.currentTimeMillis();
			task.setDownloadInfo(info);
		}
		// Set on every call, even for a reused info, so the latest request's silent flag is the
		// one stored.
		info.silent = silent;
	
		Intent intent = new Intent(applicationContext,DownloadService.class);
		intent.putExtra("type", 6);
		// The service receives only the URL and name, not this info object, and gets its
		// DownloadInfo through AppConfig using them.
		intent.putExtra("url", task.getDownLoadUrl());
		intent.putExtra("appPkgName", task.getDownloadName());
		applicationContext.startService(intent);
	}
}
