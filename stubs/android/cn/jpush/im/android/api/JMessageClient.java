package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.callback.BasicCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImServer;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for JMessage's JMessageClient (JPush IM SDK): the client calls the project makes, on the
 * in-memory store and server of ImServer.
 */
public class JMessageClient {

    public static void init(Context context) {
        ImServer.start(context);
    }

    /**
     * Receivers get each MessageEvent through their public onEvent(MessageEvent).
     */
    public static void registerEventReceiver(Object receiver) {
        // Only a public onEvent(MessageEvent) is called, on the thread that runs ImServer.deliver;
        // the SDK also calls a receiver's onEventMainThread methods on the main thread.
        ImServer.addReceiver(receiver);
    }

    /**
     * Signs in as userName; the stand-in's server registers a name it doesn't know (the service's
     * register) and takes any password.
     */
    public static void login(String userName, String password, final BasicCallback callback) {
        ImServer.login(userName);
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, "Success");
            }
        });
    }

    public static void logout() {
        ImServer.logout();
    }

    /**
     * Sends the field of info (only the nickname is kept) as the signed-in user's.
     */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, final BasicCallback callback) {
        final boolean ok = ImServer.setMyNickname(info.getNickname());
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(ok ? 0 : ImServer.ERROR_NOT_SIGNED_IN, ok ? "Success" : "not signed in");
            }
        });
    }

    public static UserInfo getMyInfo() {
        return ImServer.myInfo();
    }

    public static List<Conversation> getConversationList() {
        return ImServer.conversations();
    }

    public static int getAllUnReadMsgCount() {
        return ImServer.unreadCount();
    }

    public static void getUserInfo(String userName, String appKey, final GetUserInfoCallback callback) {
        final UserInfo user = ImServer.find(userName, appKey);
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.gotResult(ImServer.ERROR_NO_USER, "user not exist", null);
                } else {
                    callback.gotResult(0, "Success", user);
                }
            }
        });
    }

    /**
     * The message is only kept in its conversation: nothing reaches the other user, whereas the
     * SDK sends it to the JMessage server.
     */
    public static void sendMessage(Message message) {
        ImServer.send(message);
    }

    public static void updateUserAvatar(File avatar, final BasicCallback callback) {
        int code;
        String desc;
        try {
            code = ImServer.setMyAvatar(avatar) ? 0 : ImServer.ERROR_NOT_SIGNED_IN;
            desc = code == 0 ? "Success" : "not signed in";
        } catch (IOException e) {
            code = ImServer.ERROR_NO_MEDIA;
            desc = e.toString();
        }
        final int resultCode = code;
        final String resultDesc = desc;
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(resultCode, resultDesc);
            }
        });
    }
}
