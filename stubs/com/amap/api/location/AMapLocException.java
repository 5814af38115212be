/*
 * Stand-in for the error object of the old Amap (AutoNavi) location SDK, which cannot be had.
 * Written from what AmapLocationClient calls: an error code (0 = success) and a message.
 */
package com.amap.api.location;

public class AMapLocException {

    public static final int SUCCESS = 0;
    /** No location provider is available (e.g. location is switched off). */
    public static final int ERROR_NO_PROVIDER = 1;
    /** The app may not read the location. */
    public static final int ERROR_NO_PERMISSION = 2;

    private final int errorCode;
    private final String errorMessage;

    public AMapLocException() {
        this(SUCCESS, "success");
    }

    public AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
