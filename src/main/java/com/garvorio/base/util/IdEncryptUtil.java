/*
 * XOR undoes itself, so the same KEY must be used on both sides; a negative result is written with
 * a leading minus sign.
 */
package com.garvorio.base.util;

/**
 * Reversible obfuscation of a number sent in a request header ("validate"): the number is XORed
 * with a fixed key and written in base 36. The server gets it back with
 * Long.parseLong(value, 36) ^ KEY.
 */
public class IdEncryptUtil {

    public static final long KEY = 0x5A3C96E1L;

    public static String encrypt(long id) {
        return Long.toString(id ^ KEY, 36);
    }
}
