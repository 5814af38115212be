/*
 * Serializable value holding one download url, fixed at construction and read through getUrl;
 * subclasses can read url directly.
 */
package com.common.download.task;

import java.io.Serializable;

/**
 * A download named only by its URL; AppDownloadTask and ImageDownloadTask are its kinds.
 */
public class DownloadTask implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final String url;

	public DownloadTask(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
