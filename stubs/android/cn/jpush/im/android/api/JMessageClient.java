package cn.jpush.im.android.api;

import android.content.Context;

/**
 * Stand-in for JMessage's JMessageClient (JPush instant messaging). init does nothing.
 */
public class JMessageClient {
    public static void init(Context context) {
    }
}
