package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;

/**
 * Stand-in for JMessage's Message (JPush IM SDK): one message of a single conversation.
 */
public class Message {
    final Conversation conversation;
    final UserInfo fromUser;
    final MessageContent content;
    final long createTime;

    Message(Conversation conversation, UserInfo fromUser, MessageContent content, long createTime) {
        this.conversation = conversation;
        this.fromUser = fromUser;
        this.content = content;
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /**
     * The other user of the conversation, for messages in both directions.
     */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }
}
