/*
 * Serializable record of one download that DownloadManager reads and updates in place: its worker
 * thread writes progress here, and states go out through downloadItem.
 */
package com.common.download.entity;

import com.common.model.DownloadItem;

import java.io.Serializable;

/**
 * One download: where it comes from, the folder and file name it is saved as, and its progress.
 * The task it belongs to is not serialized (it may hold listeners).
 */
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * After deserialization this is null; DownloadManager.report checks for that before calling
     * it.
     */
    public transient DownloadItem downloadItem;
    /** A DownloadPaths.DirectoryType value. */
    public int type;
    /** Folder the file is saved in. */
    public String dirPath;
    public String fileName;
    public String downloadUrl;
    public long createTime;
    public boolean silent;
    /**
     * Created together with the object, so progress is never null on a new info; addTask resets
     * both sizes.
     */
    public Progress progress = new Progress();

    /**
     * Bytes saved so far and the file's full size (0 while it is not known).
     */
    public static class Progress implements Serializable {
        private static final long serialVersionUID = 1L;

        public long currentSize;
        public long totalSize;
    }
}
