package com.common.download;

import com.common.model.DownloadItem;

/**
 * Base of the tasks handed to DownloadUtils; DownloadTask declares the DownloadItem members it
 * needs from its subclasses.
 */
public abstract class BaseDownloadTask implements DownloadItem {
}
