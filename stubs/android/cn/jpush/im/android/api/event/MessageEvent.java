package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/**
 * Stand-in for JMessage's MessageEvent (JPush IM SDK): raised to the receivers registered with
 * JMessageClient.registerEventReceiver when a message from another user arrives.
 */
public class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
