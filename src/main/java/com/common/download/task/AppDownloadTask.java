/*
 * Subclass of DownloadTask that only forwards its URL to the superclass.
 */
package com.common.download.task;

public class AppDownloadTask extends DownloadTask{
	
	private static final long SERIAL_VERSION = 1L;

	public AppDownloadTask(String url) {
		super(url);
	}
}
