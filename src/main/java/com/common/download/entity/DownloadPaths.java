/*
 * Fixed download directory paths under external storage, plus integer constants for task states,
 * result codes and directory types; DownloadUtils.getDirectoryPath maps a DirectoryType value to
 * one of these directories.
 */
package com.common.download.entity;

import android.os.Environment;

public class DownloadPaths {

    /**
     * Read once when the class is first loaded, so every path below stays fixed for the life of
     * the process.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String DOWNLOAD_DIR = ROOT_DIR+"/download";
    public static final String IMAGE_DIR = DOWNLOAD_DIR+"/img";
    public static final String APP_DIR = DOWNLOAD_DIR+"/app";
    public static final String OTHER_DIR = DOWNLOAD_DIR+"/other";

    public class TaskStates{
        public static final int STATE_WAITING = 21;
        public static final int STATE_STARTED = 22;
        public static final int STATE_PAUSED = 23;
        public static final int STATE_DOWNLOADING = 24;
        public static final int STATE_FINISHED = 25;
        public static final int STATE_FAILED = 26;
        public static final int STATE_CANCELED = 27;
    }

    public class ResultCodes {
        public static final int RESULT_OK = 11;
        public static final int RESULT_ERROR = 12;
        public static final int RESULT_CANCELED = 13;
    }
    
    /**
     * DownloadUtils files any value other than APP or IMAGE under OTHER_DIR.
     */
    public class DirectoryType {
    	/** 应用类型 */
    	public static final int APP = 0;
        /** 图片类型 */
        public static final int IMAGE = 1;
        /** 其他类型*/
        public static final int OTHER = 2;
    }
}
