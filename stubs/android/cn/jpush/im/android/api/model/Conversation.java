package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JMessage's Conversation (JPush IM SDK): a single conversation of the signed-in user
 * with another user, its messages (oldest first) and its unread count.
 */
public class Conversation {
    final UserInfo target;
    final List<Message> messages = new ArrayList<>();
    final long createTime = System.currentTimeMillis();
    int unreadCount;

    Conversation(UserInfo target) {
        this.target = target;
    }

    /**
     * The conversation with that user, created when there is none yet.
     */
    public static Conversation createSingleConversation(String userName, String appKey) {
        return ImServer.singleConversation(ImServer.user(userName, appKey));
    }

    public String getId() {
        return "single_" + target.appKey + "_" + target.userName;
    }

    public Object getTargetInfo() {
        return target;
    }

    public Message getLatestMessage() {
        synchronized (ImServer.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public List<Message> getAllMessage() {
        synchronized (ImServer.class) {
            return new ArrayList<>(messages);
        }
    }

    public int getUnReadMsgCnt() {
        synchronized (ImServer.class) {
            return unreadCount;
        }
    }

    public boolean setUnReadMessageCnt(int count) {
        synchronized (ImServer.class) {
            unreadCount = count;
            return true;
        }
    }

    /**
     * A message from the signed-in user; JMessageClient.sendMessage sends it.
     */
    public Message createSendMessage(MessageContent content) {
        return new Message(this, ImServer.myInfo(), content, System.currentTimeMillis());
    }

    long lastActive() {
        Message latest = getLatestMessage();
        return latest == null ? createTime : latest.createTime;
    }
}
