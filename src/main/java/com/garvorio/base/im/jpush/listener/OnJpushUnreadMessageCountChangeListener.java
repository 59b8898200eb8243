/*
 * The count is JMessageClient.getAllUnReadMsgCount(), read once for each notification and passed
 * to every listener.
 */
package com.garvorio.base.im.jpush.listener;

/**
 * Told by JpushImService of the total unread count of all conversations when it is registered and
 * whenever the count may have changed. It may be called off the main thread.
 */
public interface OnJpushUnreadMessageCountChangeListener {
    void onJpushUnreadMessageCountChange(int count);
}
