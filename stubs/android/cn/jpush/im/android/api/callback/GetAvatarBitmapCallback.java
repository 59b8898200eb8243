package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

/**
 * Stand-in for JMessage's GetAvatarBitmapCallback (JPush IM SDK): a user's avatar, or null with a
 * non-zero code.
 */
public abstract class GetAvatarBitmapCallback {
    public abstract void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap);
}
