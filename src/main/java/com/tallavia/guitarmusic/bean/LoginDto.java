/*
 * Request body for password login and registration: login name, password, the client's
 * LoginUserType and versionsNum, plus the captcha when registering. It is filled through setters
 * and exposes no getters.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.LoginUserType;

/**
 * Password login / register request.
 */
public class LoginDto {
    public String loginName;
    public String password;
    public LoginUserType loginUserType;
    public String versionsNum;
    /** The SMS captcha that registration checks. */
    public String captcha;

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginUserType(LoginUserType loginUserType) {
        this.loginUserType = loginUserType;
    }

    public void setVersionsNum(String versionsNum) {
        this.versionsNum = versionsNum;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
