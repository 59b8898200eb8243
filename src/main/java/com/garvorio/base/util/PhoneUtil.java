/*
 * matches needs the whole string to fit, so spaces, a +86 prefix or a twelfth digit fail.
 */
package com.garvorio.base.util;

/**
 * Phone number checks.
 */
public class PhoneUtil {

    /**
     * An 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
