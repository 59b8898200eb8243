package cn.jpush.im.android.api.enums;

/**
 * Stand-in for JMessage's ContentType (JPush IM SDK): the kinds of message content the stand-in
 * carries.
 */
public enum ContentType {
    /**
     * The SDK's enum has more kinds, such as voice and location.
     */
    text, image
}
