/*
 * Request object whose only field, phone, is set through its setter.
 */
package com.tallavia.guitarmusic.bean;

/**
 * The phone an SMS captcha is sent to.
 */
public class SendCaptchaDto {
    public String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
