/*
 * Request object filled only through its two setters; phone and captcha have no getters.
 */
package com.tallavia.guitarmusic.bean;

/**
 * 忘记密码: the SMS captcha sent to the phone.
 */
public class ForgetValidateRequestDto {
    public String phone;
    public String captcha;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
