package com.qq.e.comm.util;

/**
 * Stand-in for the GDT SDK's AdError: the code and message of a failed load.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** What the stand-ins answer a load without an ad id with (GDT's "no ad" code). */
    public static AdError noAd() {
        return new AdError(5004, "no ad for an empty ad id");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
