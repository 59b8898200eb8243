package cn.jpush.im.android.api.callback;

import java.io.File;

/**
 * Stand-in for JMessage's DownloadCompletionCallback (JPush IM SDK): the downloaded file, or null
 * with a non-zero code.
 */
public abstract class DownloadCompletionCallback {
    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
