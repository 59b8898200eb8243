/*
 * Serializable bean passed as the "user" extra to the chat screen, which uses userName and appKey
 * to open the conversation and nickName as its title.
 */
package com.garvorio.base.im.jpush.entity;

import java.io.Serializable;

/**
 * The other user of a chat: IM user name and app key, with the name and avatar URL to show.
 */
public class JpushImUser implements Serializable {
    private String userName;
    private String nickName;
    private String appKey;
    /**
     * Set but never read in this class, which has no getter for it.
     */
    private String headerUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }
}
