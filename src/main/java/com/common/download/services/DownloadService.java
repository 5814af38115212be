/*
 * Android service that owns one DownloadManager and turns start intents into queue operations.
 * Each intent carries a command code in "type" plus a URL and package name. The URL and name are
 * looked up through AppConfig to get a DownloadInfo, and only a found info reaches dealCommand.
 * Codes 2 to 7 map to manager calls, and onDestroy calls stopAll.
 */
package com.common.download.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.common.download.entity.DownloadInfo;
import com.common.util.NotificationUtils;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.data.DownLoadData;
import com.taldalia.Avatar.gm.toast.GmToast;
import demo.example.com.libex.log.LogUtil2;

public class DownloadService extends Service {
	
	private Context context;

	private DownloadManager downloadManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only through
		// startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil2.logDebug("DownloadService onCreate>>>>>>");
		context = this;
		downloadManager = new DownloadManager(this);
		if(!downloadManager.isStarted()){//下载队列尚未启动时启动
			downloadManager.startAll();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil2.logDebug("DownloadService onStartCommand>>>>>>");
		if(intent != null){
			int type = intent.getIntExtra("type", -1);//命令代码
			LogUtil2.logDebug("DownloadService onStartCommand type>>"+type);
			DownloadInfo info = null;
			String url = intent.getStringExtra("url");
			String appPkgName = intent.getStringExtra("appPkgName");
			LogUtil2.logDebug("DownloadService onStartCommand URL>>"+url);
			if(url != null)
			{
				// A URL with no matching DownLoadData leaves info null, and the command is then
				// dropped. This applies to startAll and stopAll too, which also need a resolvable
				// URL.
				DownLoadData data = AppConfig.getDownLoadData(url , appPkgName);
				LogUtil2.logDebug("DownloadService onStartCommand AppData>>"+data);
				
                if(null != data)  {
                    info = data.getDownloadInfo();
                    LogUtil2.logDebug("DownloadService onStartCommand info>>"+info);
                }
            }

			if (info != null) { //根据下载任务做相应的处理
				dealCommand(type, info);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void dealCommand(int type,DownloadInfo info) {
		if (info == null) {
			LogUtil2.logDebug("DownloadService dealCommand (info == null)");
		} else {
			// Promotes the service to foreground with notification id 100 before any command runs,
			// including pause and cancel; an unknown type code still does this but then matches no
			// case.
			startForeground(100, NotificationUtils.buildServiceNotification(this));
			LogUtil2.logDebug("DownloadService dealCommand DownloadInfo type>>"+type);
			LogUtil2.logDebug("DownloadService dealCommand DownloadInfo mDownloadUrl>>"+info.downloadUrl);
			//根据下载任务的类型做相应的处理
			switch (type) {
			case 3://暂停
				downloadManager.pauseTask(info);
				break;
			case 5://继续
				downloadManager.resumeTask(info);
				break;
			case 4://取消
				downloadManager.cancelTask(info);
				break;
			case 6://添加任务
				addTask(info);
				break;
			case 2://启动全部
				downloadManager.startAll();
				break;
			case 7://停止全部
				downloadManager.stopAll();
				break;
			}
		}
	}
	
	/**
	 * 添加下载任务到下载队列
	 */
	private void addTask(DownloadInfo info) {
			// A URL already in the queue is never added again. A silent duplicate is only logged,
			// while a non-silent one triggers notifyTaskExists.
			if (!downloadManager.hasTask(info.downloadUrl)) {
				try{
					downloadManager.addTask(info);
				}catch (Exception e) {
					LogUtil2.logDebug("DownloadService 添加下载任务失败 Exception>>"+e);
					if(!info.silent){
						GmToast.showToast(context, e.getMessage());
					}
				}
			} 
			else {
				LogUtil2.logDebug("DownloadService ADD TASK 已在下载列表>>"+info.silent);
				if(!info.silent){//非静默下载时
					downloadManager.notifyTaskExists(info.downloadUrl);
				}
			}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil2.logDebug("DownloadService onDestroy>>>>>>");
		downloadManager.stopAll();//取消下载
	}
}
