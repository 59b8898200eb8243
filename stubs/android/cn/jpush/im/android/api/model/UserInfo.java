package cn.jpush.im.android.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

import java.io.File;

/**
 * Stand-in for JMessage's UserInfo (JPush IM SDK): a user the stand-in's server keeps, with an
 * optional avatar image.
 */
public class UserInfo {
    /** The fields JMessageClient.updateMyInfo sends. */
    public enum Field {
        /**
         * Only nickname here; the SDK's Field also lists others, such as gender and signature.
         */
        nickname
    }

    final String userName;
    String appKey;
    String nickname;
    File avatar;

    UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The avatar's media id (its file name on the server), or null when the user has none.
     */
    public String getAvatar() {
        return avatar == null ? null : avatar.getName();
    }

    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        final Bitmap bitmap = avatar == null ? null : BitmapFactory.decodeFile(avatar.getPath());
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    callback.gotResult(ImServer.ERROR_NO_MEDIA, "no avatar", null);
                } else {
                    callback.gotResult(0, "Success", bitmap);
                }
            }
        });
    }
}
