/*
 * Holds one visit record of a personal page: visitor, visit count and last visit time, exposed
 * through getters only.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

import java.util.Date;

/**
 * 个人主页访问记录: who visited the page (viewUser), how often, and when last.
 */
public class UserView extends Identity {
    public User viewUser;
    public int viewCount;
    public Date createDate;

    public User getViewUser() {
        return viewUser;
    }

    public int getViewCount() {
        return viewCount;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
