/*
 * Request body for QQ login: the client's LoginUserType and versionsNum go with the QQ access
 * token, and city, lng and lat add where the device is. The coordinates are boxed Doubles, so an
 * unknown location stays null instead of 0.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.LoginUserType;

/**
 * QQ login request: the QQ access token plus the location, when known.
 */
public class QQLoginDto {
    public LoginUserType loginUserType;
    public String versionsNum;
    public String accessToken;
    public String city;
    public Double lng;
    public Double lat;

    public void setLoginUserType(LoginUserType loginUserType) {
        this.loginUserType = loginUserType;
    }

    public void setVersionsNum(String versionsNum) {
        this.versionsNum = versionsNum;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }
}
