/*
 * Request object filled only through its two setters; it has no getters, so the fields are read
 * directly.
 */
package com.tallavia.guitarmusic.bean;

/**
 * 忘记密码: the new password for the resetId returned by the captcha check.
 */
public class ForgetResetPasswordDto {
    public String resetId;
    public String password;

    public void setResetId(String resetId) {
        this.resetId = resetId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
