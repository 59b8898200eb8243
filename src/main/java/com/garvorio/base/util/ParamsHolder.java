package com.garvorio.base.util;

/**
 * App-wide flags set at run time (from the server's feature switches).
 */
public class ParamsHolder {

    /**
     * Set when the server switches ads off for this channel and version.
     */
    public static boolean isAdvClose = false;
}
