/*
 * JpushImService calls every registered listener with the message, then recounts unread messages
 * for its count listeners.
 */
package com.garvorio.base.im.jpush.listener;

import cn.jpush.im.android.api.model.Message;

/**
 * Told by JpushImService of each message that arrives from another user. It may be called off the
 * main thread.
 */
public interface OnJpushNewMessageArriveListener {
    void onNewMessage(Message message);
}
