/*
 * Holds one cloud app's package, install and display state, and serves it to the download service
 * as a DownLoadData entry keyed by package name. The download service hands over a DownloadInfo
 * through setDownloadInfo and later reports progress through reportStateChanged. On the finished
 * state, the APK path is built from that DownloadInfo and every registered Listener is told, in
 * registration order. Listeners must therefore be added before the download finishes, and
 * setDownloadInfo must have run before the finish report arrives.
 */
package com.taldalia.Avatar.view.CloudApp;

import com.common.download.entity.DownloadInfo;
import com.common.download.services.DownloadManager;
import com.taldalia.Avatar.data.DownLoadData;

import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;

/**
 * Download data of a cloud app; listeners are told when its APK has been downloaded.
 * <p>
 * app -->appdata  -->downloadapk -->install-->launch
 */
public class CloudAppData extends DownLoadData {

    /**
     * Set by installCloudApp and by the plugin scan; when true, the loading screen launches the
     * app at once instead of downloading it.
     */
    public boolean installed = false;
    public String pkgName;
    public String apkPath;
    public String title;
    public String iconUrl;
    public int userId;
    public String versionName;

    public CloudAppData(String pname){
        super(pname);
        this.pkgName = pname;
    }
    /**
     * A plain list, so adding the same listener twice makes it fire twice, and each removeListener
     * call drops one occurrence.
     */
    private ArrayList<Listener> listeners  = new ArrayList<Listener>();
    /**
     * interface for caller to listen when download complete
     */
    public static interface Listener{
        public void onComplete();
    }
    
    public void addListener(Listener listener){
        listeners.add(listener);
    }
    
    public void removeListener(Listener listener){
        listeners.remove(listener);
    }
    
    @Override
    public long getTotalSize() {
        return 0;
    }

    @Override
    public String getDownloadName() {
        return pkgName;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getFileName() {
        return pkgName;
    }

    private DownloadInfo downloadInfo;

    @Override
    public void setDownloadInfo(DownloadInfo info) {
        downloadInfo = info;

    }

    @Override
    public void reportStateChanged(int status, String fileSrc) {
        LogUtil2.logDebug("CloudAppData reportStateChanged>>" + status);
        // 24: the download has finished
        if (status == DownloadManager.STATE_FINISHED) {
            
            LogUtil2.logDebug("CloudAppData reportStateChanged>>" + listeners.size());
            // Listeners read apkPath, so it is set before the loop; for example, dirPath
            // "/sdcard/dl" and fileName "pkg" give "/sdcard/dl/pkg".
            apkPath = downloadInfo.dirPath + "/" + downloadInfo.fileName;
            for(Listener listener:listeners) {
                listener.onComplete();
            }
        }
    }

    @Override
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
