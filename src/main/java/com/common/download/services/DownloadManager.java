/*
 * Tasks, the worker map and the queue are guarded by the manager's lock; one queue thread takes
 * workers in turn and runs each download outside the lock. Pause and stop only set a worker's
 * volatile stopped flag and keep the task and its .tmp file, so a later start resumes with an HTTP
 * Range request. Cancel, finish and failure drop the task, and an empty list takes the service out
 * of the foreground.
 */
package com.common.download.services;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.common.download.entity.DownloadInfo;
import com.common.download.entity.DownloadPaths.TaskStates;
import com.taldalia.Avatar.gm.toast.GmToast;
import demo.example.com.libex.log.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Download queue of DownloadService. Each task is fetched with an HTTP GET on a worker thread, one
 * after the other, into info.dirPath + "/" + info.fileName (first as "<fileName>.tmp", renamed when
 * complete, so a partial file never looks finished). Progress is kept in info.progress, and each
 * state is reported on the main thread to info.downloadItem.reportStateChanged with the codes its
 * consumers test: 21 started, 22 progress, 24 finished (text: the file path); also 23 paused,
 * 26 failed (text: the error), 27 canceled (DownloadPaths.TaskStates).
 */
public class DownloadManager {

	public static final int STATE_STARTED = 21;
	public static final int STATE_PROGRESS = 22;
	public static final int STATE_FINISHED = 24;

	/**
	 * Covers both connecting and each read; a 20 s stall throws, and the download is reported as
	 * failed.
	 */
	private static final int TIMEOUT_MS = 20 * 1000;
	/** Progress is reported at most this often, in milliseconds. */
	private static final long PROGRESS_INTERVAL_MS = 500;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Tasks added and neither finished, failed nor canceled, in order of adding. */
	private final ArrayList<DownloadInfo> tasks = new ArrayList<>();
	/** Running or waiting workers, by download url. */
	private final Map<String, Worker> workers = new HashMap<>();
	/**
	 * Read and written only under the lock; non-null while the queue thread runs.
	 */
	private Thread queueThread;
	private final ArrayList<Worker> queue = new ArrayList<>();
	/**
	 * true after startAll or resumeTask, false after stopAll; while it is false, addTask only
	 * lists the task.
	 */
	private boolean started;

	public DownloadManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized void startAll() {
		started = true;
		for (DownloadInfo info : tasks) {
			start(info);
		}
	}

	/**
	 * Stops every download; the tasks stay in the list and continue on startAll or resumeTask.
	 */
	public synchronized void stopAll() {
		started = false;
		for (Worker worker : workers.values()) {
			// Running workers stop at their next read without a report; unlike pauseTask, no
			// paused state is sent.
			worker.stopped = true;
		}
		workers.clear();
		queue.clear();
	}

	public synchronized void pauseTask(DownloadInfo info) {
		Worker worker = workers.remove(info.downloadUrl);
		if (worker != null) {
			worker.stopped = true;
			queue.remove(worker);
			report(worker.info, TaskStates.STATE_PAUSED, null);
		}
	}

	public synchronized void resumeTask(DownloadInfo info) {
		DownloadInfo task = find(info.downloadUrl);
		if (task != null) {
			started = true;
			start(task);
		}
	}

	/**
	 * Stops the download, drops it from the list and deletes its partial file.
	 */
	public synchronized void cancelTask(DownloadInfo info) {
		DownloadInfo task = find(info.downloadUrl);
		if (task == null) {
			return;
		}
		Worker worker = workers.remove(task.downloadUrl);
		if (worker != null) {
			worker.stopped = true;
			queue.remove(worker);
		}
		tasks.remove(task);
		// Deleting the partial file makes a later download of this url start at byte 0 rather than
		// resume.
		new File(task.dirPath, task.fileName + ".tmp").delete();
		task.progress.currentSize = 0;
		report(task, TaskStates.STATE_CANCELED, null);
		stopForegroundIfIdle();
	}

	public synchronized boolean hasTask(String url) {
		return find(url) != null;
	}

	/**
	 * Adds the task to the list and starts it once the queue runs. Throws when the task has no
	 * folder (it could not be created) or no url.
	 */
	public synchronized void addTask(DownloadInfo info) throws Exception {
		if (info.dirPath == null) {
			throw new Exception("无法创建下载目录");
		}
		if (info.downloadUrl == null || info.fileName == null) {
			throw new Exception("下载地址无效");
		}
		info.progress.currentSize = 0;
		info.progress.totalSize = 0;
		// No check for an existing url is made here; hasTask and notifyTaskExists are there for
		// callers.
		tasks.add(info);
		if (started) {
			start(info);
		}
	}

	public void notifyTaskExists(String url) {
		LogUtil2.logDebug("DownloadManager notifyTaskExists>>" + url);
		GmToast.showToast(context, "已在下载列表中");
	}

	private DownloadInfo find(String url) {
		for (DownloadInfo info : tasks) {
			if (info.downloadUrl != null && info.downloadUrl.equals(url)) {
				return info;
			}
		}
		return null;
	}

	/** Queues a worker for the task unless one is already running or waiting. */
	private void start(DownloadInfo info) {
		if (workers.containsKey(info.downloadUrl)) {
			return;
		}
		Worker worker = new Worker(info);
		workers.put(info.downloadUrl, worker);
		queue.add(worker);
		// queueThread is cleared under this same lock when the queue empties, so a new worker is
		// always picked up by a live thread or a new one.
		if (queueThread == null) {
			queueThread = new Thread(new Runnable() {
				@Override
				public void run() {
					runQueue();
				}
			}, "DownloadManager");
			queueThread.start();
		}
	}

	/** Runs the queued workers one after the other; the thread ends when the queue is empty. */
	private void runQueue() {
		while (true) {
			Worker worker;
			synchronized (this) {
				if (queue.isEmpty()) {
					queueThread = null;
					return;
				}
				// The worker runs outside the lock, so pause, cancel and add stay responsive
				// during a download.
				worker = queue.remove(0);
			}
			worker.run();
		}
	}

	private synchronized void done(Worker worker, boolean keepTask) {
		// After pause and then resume, the map holds a new worker for the url, and the old worker
		// ending must not remove it.
		if (workers.get(worker.info.downloadUrl) == worker) {
			workers.remove(worker.info.downloadUrl);
		}
		if (!keepTask) {
			tasks.remove(worker.info);
		}
		stopForegroundIfIdle();
	}

	/** With nothing left to download the service leaves the foreground and drops its notification. */
	private void stopForegroundIfIdle() {
		if (tasks.isEmpty() && context instanceof Service) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					((Service) context).stopForeground(true);
				}
			});
		}
	}

	private void report(final DownloadInfo info, final int state, final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// downloadItem is transient, so after deserialization it is null and the report is
				// dropped.
				if (info.downloadItem != null) {
					info.downloadItem.reportStateChanged(state, text);
				}
			}
		});
	}

	private class Worker implements Runnable {
		final DownloadInfo info;
		/**
		 * Set under the manager's lock on other threads but read here without it; volatile makes
		 * the change visible.
		 */
		volatile boolean stopped;

		Worker(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			// A worker stopped while waiting returns before any request; pause and stopAll already
			// dropped it from workers.
			if (stopped) {
				return;
			}
			File file = new File(info.dirPath, info.fileName);
			File tmp = new File(info.dirPath, info.fileName + ".tmp");
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				// A 1000-byte .tmp left by a paused run sends Range bytes=1000-.
				long done = tmp.exists() ? tmp.length() : 0;
				connection = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				if (done > 0) {
					connection.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				// Resetting done also makes the FileOutputStream below truncate the .tmp instead
				// of appending to it.
				if (code == HttpURLConnection.HTTP_OK) {
					// The server sends the whole file again.
					done = 0;
				}
				long length = -1;
				String lengthHeader = connection.getHeaderField("Content-Length");
				if (lengthHeader != null) {
					try {
						length = Long.parseLong(lengthHeader.trim());
					} catch (NumberFormatException e) {
						length = -1;
					}
				}
				info.progress.currentSize = done;
				// totalSize is set before the first progress report; 0 while unknown, and then no
				// progress is reported until the end.
				info.progress.totalSize = length > 0 ? done + length : 0;
				report(info, STATE_STARTED, null);

				in = connection.getInputStream();
				out = new FileOutputStream(tmp, done > 0);
				byte[] buffer = new byte[8192];
				// With lastReport at 1000, a read at 1400 reports nothing, and one at 1550 reports
				// and sets lastReport to 1550.
				long lastReport = SystemClock.uptimeMillis();
				int count;
				while ((count = in.read(buffer)) != -1) {
					// Checked after each read, so a stop ends the loop at the next chunk; bytes
					// already written stay in .tmp for resuming.
					if (stopped) {
						return;
					}
					out.write(buffer, 0, count);
					info.progress.currentSize += count;
					long now = SystemClock.uptimeMillis();
					if (info.progress.totalSize > 0 && now - lastReport >= PROGRESS_INTERVAL_MS) {
						lastReport = now;
						report(info, STATE_PROGRESS, null);
					}
				}
				// Closed before the rename so all bytes are written; setting out to null keeps
				// finally from closing it twice.
				out.close();
				out = null;
				if (stopped) {
					return;
				}
				// Equal sizes make the last progress report a full bar even when the length was
				// unknown.
				info.progress.totalSize = info.progress.currentSize;
				if (file.exists()) {
					file.delete();
				}
				if (!tmp.renameTo(file)) {
					throw new IOException("rename failed: " + file);
				}
				LogUtil2.logDebug("DownloadManager finished>>" + file);
				// done posts stopForeground before these reports, so when the list is empty the
				// service leaves the foreground first on the main thread.
				done(this, false);
				report(info, STATE_PROGRESS, null);
				report(info, STATE_FINISHED, file.getAbsolutePath());
			} catch (IOException e) {
				LogUtil2.logError("DownloadManager download failed>>" + info.downloadUrl + " " + e);
				// An IOException after a stop is not reported and does not drop the task.
				if (!stopped) {
					done(this, false);
					report(info, TaskStates.STATE_FAILED, String.valueOf(e.getMessage()));
				}
			} finally {
				// Every exit while stopped, including the returns inside the loop, keeps the task
				// listed for a later start.
				if (stopped) {
					done(this, true);
				}
				closeQuietly(in);
				closeQuietly(out);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
