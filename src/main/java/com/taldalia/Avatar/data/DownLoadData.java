/*
 * A download task for an APK that shows its own progress as a system notification. The download
 * manager gives it a DownloadInfo through setDownloadInfo and then calls reportStateChanged as the
 * state changes. Start, progress and finish all update notification id 1 unless silent mode is
 * set. On finish, the notification gains a tap action that opens AboutActivity with the downloaded
 * file's path.
 */
package com.taldalia.Avatar.data;

import android.app.PendingIntent;
import android.content.Intent;

import com.common.download.entity.DownloadInfo;
import com.common.download.DownloadTask;
import com.common.download.services.DownloadManager;
import com.common.util.NotificationUtils;
import com.common.util.StringUtils;
import com.taldalia.Avatar.activity.AboutActivity;

import demo.example.com.libex.log.LogUtil2;

public class DownLoadData extends DownloadTask {

    private String mDownloadUrl;
    private String mDownloadName;
    private String mFileName;
    private boolean mSilent;

    private DownloadInfo mDownloadInfo;

    /**
     * Sets only the name. The URL and file name stay null until setDownloadUrl is called, and
     * getFileName keeps returning null.
     */
    public DownLoadData(String downloadName) {
        this.mDownloadName = downloadName;
    }

    public DownLoadData(String url, String desc) {
        mDownloadUrl = url;
        this.mDownloadName = desc;
        // The file name is a fixed prefix, then the description, then ".apk". For example, desc
        // "2" gives "wei2.apk".
        this.mFileName = "wei" + desc + ".apk";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getDownLoadUrl() {
        return mDownloadUrl;
    }

    /**
     * An overload, not an override of Object.equals. It compares the URL and the name, and needs
     * both to be non-null in this object.
     */
    public boolean equals(DownLoadData data) {
        return mDownloadUrl.equals(data.getDownLoadUrl())
                && mDownloadName.equals(data.getDownloadName());
    }

    public boolean equals(String url) {
        return mDownloadUrl.equals(url);
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        mDownloadInfo = downloadInfo;
    }


    @Override
    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }


    @Override
    public void reportStateChanged(int state, String downloadPath) {
        // Reads sizes and paths from mDownloadInfo, so setDownloadInfo must have been called
        // before any state report arrives.
        LogUtil2.logDebug("DownLoadData reportStateChanged state>>>" + state + ";mSilent>>" + mSilent);
        // 21 开始下载，22 进度更新，24 下载完成
        if (state == DownloadManager.STATE_STARTED) {
            if (!mSilent)
                NotificationUtils.showNotification(1, "开始下载", "微信分身版本更新", String.format("%s/%s %s"
                        , StringUtils.formatSize(0L), StringUtils.formatSize(mDownloadInfo.progress.totalSize)
                        , "准备下载"), null);
        } else if (state == DownloadManager.STATE_PROGRESS) {
            if (!mSilent)
                NotificationUtils.updateProgress(1, mDownloadInfo.progress.currentSize, mDownloadInfo.progress.totalSize);
        } else if (state == DownloadManager.STATE_FINISHED) {
            if (!mSilent) {
                Intent intent = new Intent(NotificationUtils.appContext, AboutActivity.class);
                // The full file path is built as dirPath + "/" + fileName and passed under the key
                // "download".
                intent.putExtra("download", mDownloadInfo.dirPath + "/" + mDownloadInfo.fileName);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so
                // a tap delivers the latest path.
                PendingIntent pi = PendingIntent.getActivity(NotificationUtils.appContext, 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationUtils.updateText(1, "下载完成", pi);
            }
        }
    }

    @Override
    public long getTotalSize() {
        // Always 0. The sizes shown in the notification come from mDownloadInfo.progress instead.
        return 0;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    @Override
    public String getDownloadName() {
        return mDownloadName;
    }

    /**
     * Takes effect only for state reports that arrive after this call.
     */
    public void setSilent(boolean silent) {
        mSilent = silent;
        LogUtil2.logDebug("DownLoadData reportStateChanged setSilent mSilent>>" + mSilent);
    }
}
