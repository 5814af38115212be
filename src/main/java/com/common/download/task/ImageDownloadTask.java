/*
 * Subclass of DownloadTask whose constructor only passes the URL up.
 */
package com.common.download.task;

public class ImageDownloadTask extends DownloadTask{

	private static final long SERIAL_VERSION = 1L;

	public ImageDownloadTask(String url) {
		super(url);
	}
}
