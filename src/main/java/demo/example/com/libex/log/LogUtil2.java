/*
 * Static logging helpers that send debug and error lines to the Android log under tags prefixed by
 * APP_TAG; verbose and trace calls end in an empty method and print nothing.
 */
package demo.example.com.libex.log;

import android.util.Log;

public class LogUtil2 {
    public static final String APP_TAG = "";
    /**
     * Because this is false, logTrace and logStackTrace run their bodies.
     */
    private static final boolean isProduct = false;

    public static void logTrace(String msg) {
        if (!isProduct)
            logVerbose(msg);
    }

    public static void logVerbose(String msg) {
        logVerboseTagged(APP_TAG, msg);
    }

    public static void logVerboseTagged(String tag, String msg) {
        // Verbose output is disabled.
    }

    public static void logDebug(String msg) {
        logDebugTagged(APP_TAG, msg);
    }

    public static void logInfo(String msg) {
        logDebug(msg);
    }

    public static void logDebugTagged(String tag, String msg) {
        Log.d(APP_TAG + tag, msg);
    }

    public static void logError(String msg) {
        logDebugTagged(APP_TAG, msg);
        // Each error is written twice: once at debug level under APP_TAG alone, and once at error
        // level under the ">>" suffix.
        logErrorTagged(">>", msg);
    }

    public static void logErrorTagged(String tag, String msg) {
        Log.e(APP_TAG + tag, msg);
    }

    public static void logException(Exception ex) {
        // printException ignores its tag argument; the trace goes to standard error.
        printException("", ex);
    }

    public static void printException(String classtag, Exception ex) {
        ex.printStackTrace();
    }

    public static void logStackTrace(Throwable throwable) {
        if (!isProduct)
            try {
                // Each stack frame becomes its own debug line, innermost call first.
                for (StackTraceElement s : throwable.getStackTrace()) {
                    logDebug(s.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
