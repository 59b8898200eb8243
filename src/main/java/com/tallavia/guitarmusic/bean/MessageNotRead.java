/*
 * Wraps the unread count; count is boxed, so it can be null.
 */
package com.tallavia.guitarmusic.bean;

/**
 * Number of unread messages.
 */
public class MessageNotRead {
    public Integer count;

    public Integer getCount() {
        return count;
    }
}
