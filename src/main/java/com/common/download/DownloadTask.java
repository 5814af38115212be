/*
 * Abstract contract for a download task: subclasses hold a DownloadInfo and supply the URL, file
 * and display names, type and total size, and report each state change with error text.
 */
package com.common.download;

import com.common.download.entity.DownloadInfo;

public abstract class DownloadTask extends BaseDownloadTask {

	public abstract void setDownloadInfo(DownloadInfo info);

	public abstract DownloadInfo getDownloadInfo();

	public abstract String getDownLoadUrl();

	public abstract void reportStateChanged(int state, String errorInfo);

	public abstract String getFileName();

	public abstract String getDownloadName();

	public abstract int getType();

	public abstract long getTotalSize();

}
