/*
 * Records one praise: the blog and user by id, plus the praising User object; only user and
 * createDate have getters.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

import java.util.Date;

/**
 * 博客点赞: who praised which blog, and when.
 */
public class BlogPraise extends Identity {
    public Long blogId;
    public Long userId;
    public User user;
    public Date createDate;

    public User getUser() {
        return user;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
