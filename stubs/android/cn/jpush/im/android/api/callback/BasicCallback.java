package cn.jpush.im.android.api.callback;

/**
 * Stand-in for JMessage's BasicCallback (JPush IM SDK): the result of a call, code 0 meaning
 * success. The stand-in calls it on the main thread, as the SDK does.
 */
public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
