/*
 * A single instance registers with JMessageClient as an event receiver, and JMessage calls onEvent
 * for each incoming message. onEvent passes the message to the new-message listeners, then
 * recomputes the app-wide unread total for the count listeners; setConversationUnreadCount does
 * the same recount after changing one conversation. Both listener lists are copy-on-write, so
 * callbacks may add or remove listeners during a notification. The screen launchers and the avatar
 * upload use only the stored application context.
 */
package com.garvorio.base.im.jpush.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.BasicCallback;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.garvorio.base.im.jpush.entity.JpushImUser;
import com.garvorio.base.im.jpush.listener.OnJpushNewMessageArriveListener;
import com.garvorio.base.im.jpush.listener.OnJpushUnreadMessageCountChangeListener;
import com.garvorio.base.im.jpush.ui.JpushImChatActivity;
import com.garvorio.base.im.jpush.ui.JpushImConversationListActivity;
import com.garvorio.base.util.NetUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of JMessage: receives its message events and passes them to the new-message
 * listeners, tells the unread-count listeners the total unread count, and opens the chat screens.
 */
public class JpushImService {
    public static JpushImService instance;
    public Context context;
    public List<OnJpushNewMessageArriveListener> newMessageListeners = new CopyOnWriteArrayList<>();
    public List<OnJpushUnreadMessageCountChangeListener> unreadCountListeners = new CopyOnWriteArrayList<>();

    /**
     * One service per application, registered with JMessage for its events.
     */
    public synchronized static JpushImService getInstance(Context context) {
        // The application context is compared by identity. A different one replaces the instance,
        // and the new constructor registers with JMessage again.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new JpushImService(context.getApplicationContext());
        }
        return instance;
    }

    public JpushImService(Context context) {
        this.context = context;
        // Registering here means events start arriving as soon as getInstance first returns.
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * JMessage's event for a message from another user, on its own thread.
     */
    public void onEvent(MessageEvent event) {
        Message message = event.getMessage();
        for (OnJpushNewMessageArriveListener listener : newMessageListeners) {
            listener.onNewMessage(message);
        }
        // The total is recounted after every message, whoever sent it, so count listeners follow
        // each arrival.
        notifyUnreadCountChange();
    }

    public void addOnJpushNewMessageArriveListener(OnJpushNewMessageArriveListener listener) {
        // The contains check prevents duplicates, so a screen that registers again is still told
        // once per message.
        if (!newMessageListeners.contains(listener)) {
            newMessageListeners.add(listener);
        }
    }

    public void removeOnJpushNewMessageArriveListener(OnJpushNewMessageArriveListener listener) {
        newMessageListeners.remove(listener);
    }

    /**
     * The listener is told the current count at once, then each change.
     */
    public void addOnJpushUnreadMessageCountChangeListener(OnJpushUnreadMessageCountChangeListener listener) {
        if (!unreadCountListeners.contains(listener)) {
            unreadCountListeners.add(listener);
        }
        // The current total is sent even when the listener was already registered, so calling this
        // again also refreshes the listener.
        listener.onJpushUnreadMessageCountChange(JMessageClient.getAllUnReadMsgCount());
    }

    public void setConversationUnreadCount(Conversation conversation, int count) {
        // Setting 0 is how a screen marks a chat as read. For example, a conversation with 3
        // unread out of a total of 5 leaves the listeners told 2.
        conversation.setUnReadMessageCnt(count);
        notifyUnreadCountChange();
    }

    public void notifyUnreadCountChange() {
        // Read once, so every listener in a round gets the same number even if messages arrive
        // during the loop.
        int count = JMessageClient.getAllUnReadMsgCount();
        for (OnJpushUnreadMessageCountChangeListener listener : unreadCountListeners) {
            listener.onJpushUnreadMessageCountChange(count);
        }
    }

    /**
     * Opens the chat with that user (extra "user").
     */
    public void startConversationActivity(JpushImUser user) {
        Intent intent = new Intent(context, JpushImChatActivity.class);
        intent.putExtra("user", user);
        // The stored context is the application context, not an activity, and starting an activity
        // from it needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startConversationListActivity() {
        Intent intent = new Intent(context, JpushImConversationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the image at url and makes it the signed-in user's IM avatar, off the UI thread.
     */
    public void uploadMyHeader(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name in the cache dir is fixed, so each upload overwrites the previous
                // download.
                File file = new File(context.getCacheDir(), "jpush_im_header");
                // Network work runs on this new thread, not on the UI thread. A failed download
                // returns before any avatar update.
                if (!NetUtils.downloadFile(url, file.getPath())) {
                    Log.e("peace", "jpush uploadMyHeader download failed");
                    return;
                }
                // The result is only logged; the caller gets no success or failure signal.
                JMessageClient.updateUserAvatar(file, new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        Log.e("peace", "jpush uploadMyHeader code=" + responseCode + " " + responseMessage);
                    }
                });
            }
        }).start();
    }
}
