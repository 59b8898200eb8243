package com.qq.e.comm.util;

/**
 * Stand-in for the GDT SDK's StringUtil (the login screens use its isEmpty).
 */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
