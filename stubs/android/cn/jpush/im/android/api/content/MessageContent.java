package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/**
 * Stand-in for JMessage's MessageContent (JPush IM SDK): the body of a message. The stand-in's
 * messages carry no string extras.
 */
public abstract class MessageContent {

    public abstract ContentType getContentType();

    /**
     * Always null here; the SDK returns the extra stored under key.
     */
    public String getStringExtra(String key) {
        return null;
    }
}
