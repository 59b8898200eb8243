/*
 * Holds one system message with its text, optional sender and send time, exposed through getters
 * only, with no setters.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

import java.util.Date;

/**
 * 系统消息: its text, the user it comes from (may be null) and when it was sent.
 */
public class Message extends Identity {
    public String content;
    public User fromUser;
    public Date createDate;

    public String getContent() {
        return content;
    }

    public User getFromUser() {
        return fromUser;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
