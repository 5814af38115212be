/*
 * Callback contract between a download's owner and DownloadManager: the owner keeps the
 * DownloadInfo built for it and receives every state change on the main thread, where
 * DownloadManager posts its reports.
 */
package com.common.model;

import com.common.download.entity.DownloadInfo;

/**
 * Something that can be downloaded through DownloadUtils. It names its file, URL and type, keeps the
 * DownloadInfo built for it and hears the state changes of its download.
 */
public interface DownloadItem {

    void setDownloadInfo(DownloadInfo info);

    DownloadInfo getDownloadInfo();

    String getDownLoadUrl();

    /**
     * 21 started, 22 progress, 24 finished (text: the saved file's path); 23 paused, 26 failed
     * (text: the error), 27 canceled.
     */
    void reportStateChanged(int state, String errorInfo);

    String getFileName();

    String getDownloadName();

    int getType();

    long getTotalSize();
}
