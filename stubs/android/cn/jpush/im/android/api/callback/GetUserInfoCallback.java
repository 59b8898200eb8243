package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * Stand-in for JMessage's GetUserInfoCallback (JPush IM SDK): the user looked up, or null with a
 * non-zero code.
 */
public abstract class GetUserInfoCallback {
    public abstract void gotResult(int responseCode, String responseMessage, UserInfo info);
}
