package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (push notifications): init does nothing.
 */
public class JPushInterface {
    /**
     * Does nothing here; the SDK's init starts the push service.
     */
    public static void init(Context context) {
    }
}
