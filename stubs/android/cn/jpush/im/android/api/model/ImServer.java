package cn.jpush.im.android.api.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.event.MessageEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the JMessage server and the SDK's store on the device (JPush IM). All is held in
 * memory in the app's process: the users, the signed-in user, the single conversations with their
 * messages and unread counts, and the receivers of events; image files are kept under the app's
 * files and cache folders. Its server side is addUser, signIn (the session the SDK keeps after a
 * login) and deliver, which brings a message from another user to the signed-in user and raises
 * a MessageEvent.
 */
public final class ImServer {
    public static final int ERROR_NOT_SIGNED_IN = 871300;
    public static final int ERROR_NO_MEDIA = 871310;
    public static final int ERROR_NO_USER = 898002;

    private static Context context;
    private static final List<UserInfo> users = new ArrayList<>();
    private static final List<Conversation> conversations = new ArrayList<>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static final Set<Context> started = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());
    private static UserInfo myInfo;
    private static String manifestAppKey;
    private static int mediaCount;

    private ImServer() {
    }

    /**
     * JMessageClient.init. The store belongs to one application: another one (a new process)
     * starts empty. A late init of an application that another has since replaced (a process that
     * is gone) changes nothing. Users are registered under the app key of the manifest's
     * JPUSH_APPKEY, as the SDK reads it; those signed in before init get it now.
     */
    public static synchronized void start(Context appContext) {
        Context app = appContext.getApplicationContext();
        if (context != null && context != app) {
            if (started.contains(app)) {
                return;
            }
            users.clear();
            conversations.clear();
            receivers.clear();
            myInfo = null;
        }
        context = app;
        started.add(app);
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            manifestAppKey = meta == null ? null : meta.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            manifestAppKey = null;
        }
        for (UserInfo user : users) {
            if (user.appKey == null) {
                user.appKey = manifestAppKey;
            }
        }
    }

    /**
     * Registers a user with the server, or updates one; avatar may be null.
     */
    public static synchronized UserInfo addUser(String userName, String nickname, String appKey, File avatar)
            throws IOException {
        UserInfo user = user(userName, appKey);
        user.nickname = nickname;
        user.avatar = avatar == null ? null : store(avatar);
        return user;
    }

    /**
     * The session of the device: from now on messages are sent by and delivered to this user.
     */
    public static synchronized UserInfo signIn(String userName, String nickname, String appKey) throws IOException {
        myInfo = addUser(userName, nickname, appKey, null);
        return myInfo;
    }

    /**
     * JMessageClient.login: the user of that name (registered if new) becomes the session's. It
     * works before JMessageClient.init too, as the SDK's kept session does at app start.
     */
    public static synchronized void login(String userName) {
        myInfo = user(userName, null);
    }

    public static synchronized void logout() {
        myInfo = null;
    }

    /**
     * A message from another user arrives for the signed-in user, sent at createTime: it is added to
     * their conversation, counted unread, and a MessageEvent goes to the registered receivers.
     */
    public static Message deliver(String fromUserName, MessageContent content, long createTime) throws IOException {
        Message message;
        synchronized (ImServer.class) {
            UserInfo from = find(fromUserName, null);
            if (from == null || myInfo == null) {
                throw new IllegalStateException("unknown sender or nobody signed in");
            }
            if (content instanceof ImageContent) {
                content = new ImageContent(store(((ImageContent) content).getMediaFile()));
            }
            Conversation conversation = singleConversation(from);
            message = new Message(conversation, from, content, createTime);
            conversation.messages.add(message);
            conversation.unreadCount++;
        }
        MessageEvent event = new MessageEvent(message);
        for (Object receiver : receivers) {
            try {
                receiver.getClass().getMethod("onEvent", MessageEvent.class).invoke(receiver, event);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // A receiver without a public onEvent(MessageEvent) is not told of messages.
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
        return message;
    }

    public static synchronized UserInfo myInfo() {
        return myInfo;
    }

    /**
     * The user of that name (and app key, when one is given); an unknown name is registered.
     */
    static synchronized UserInfo user(String userName, String appKey) {
        UserInfo user = find(userName, appKey);
        if (user == null) {
            user = new UserInfo(userName, appKey != null ? appKey : manifestAppKey);
            users.add(user);
        }
        return user;
    }

    public static synchronized UserInfo find(String userName, String appKey) {
        for (UserInfo user : users) {
            if (user.userName.equals(userName) && (appKey == null || appKey.isEmpty() || appKey.equals(user.appKey))) {
                return user;
            }
        }
        return null;
    }

    static synchronized Conversation singleConversation(UserInfo target) {
        for (Conversation conversation : conversations) {
            if (conversation.target == target) {
                return conversation;
            }
        }
        Conversation conversation = new Conversation(target);
        conversations.add(conversation);
        return conversation;
    }

    /**
     * The conversations, the one with the latest activity first.
     */
    public static synchronized List<Conversation> conversations() {
        List<Conversation> list = new ArrayList<>(conversations);
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.lastActive(), a.lastActive());
            }
        });
        return list;
    }

    public static synchronized int unreadCount() {
        int count = 0;
        for (Conversation conversation : conversations) {
            count += conversation.unreadCount;
        }
        return count;
    }

    /**
     * JMessageClient.sendMessage: the server takes the message, and it is kept in its conversation.
     */
    public static synchronized void send(Message message) {
        message.conversation.messages.add(message);
    }

    public static synchronized boolean setMyNickname(String nickname) {
        if (myInfo == null) {
            return false;
        }
        myInfo.nickname = nickname;
        return true;
    }

    public static synchronized boolean setMyAvatar(File avatar) throws IOException {
        if (myInfo == null) {
            return false;
        }
        myInfo.avatar = store(avatar);
        return true;
    }

    public static void addReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    /**
     * Runs a callback on the main thread, where the SDK calls its callbacks.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A folder of the device side (under the cache) for downloaded files.
     */
    public static File cacheDir(String name) {
        File dir = new File(context.getCacheDir(), "jmessage/" + name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Keeps a copy of a media file on the "server" and gives it a media id as its name.
     */
    private static File store(File file) throws IOException {
        File dir = new File(context.getFilesDir(), "jmessage-server");
        dir.mkdirs();
        String name = file.getName();
        File copy = new File(dir, "media" + (++mediaCount) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
        copy(file, copy);
        return copy;
    }

    public static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
