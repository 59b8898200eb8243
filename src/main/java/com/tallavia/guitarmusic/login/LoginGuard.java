/*
 * Keeps one app-wide login session. getInstance builds a single LoginGuard on the application
 * context, and its preferences are the source of truth, since isLogin reads the token from them on
 * every call. init must run before requests so that ApiManager gets the saved token back.
 * saveLoginResult and logout then keep the preferences, the cached user, ApiManager's token and
 * the IM login in step. The user is stored as JSON and parsed lazily by getUser.
 */
package com.tallavia.guitarmusic.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.garvorio.base.util.ConstantManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tallavia.guitarmusic.activity.LoginActivity;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.User;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.BasicCallback;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * The login session of the app: the token and user of the last login, kept in the preferences
 * "login_guard" and handed to ApiManager so that requests carry the token, and the login name and
 * password saved for the login screen. A logged-in user is also signed into IM (JMessage) as the
 * IM user id prefix + user id (its password too), with the user's name as nickname.
 */
public class LoginGuard {

    /**
     * Told of a login when a listener is registered during an existing session, and after
     * saveLoginResult when asked to notify.
     */
    public interface OnLoginListener {
        void onLogin();
    }

    /**
     * Created on the first getInstance call and then reused.
     */
    private static LoginGuard instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * The same Gson both writes and reads the saved user, so its Date fields round-trip with this
     * pattern.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnLoginListener onLoginListener;
    /**
     * Cached parse of the saved user JSON; it is null until getUser or saveLoginResult fills it,
     * and logout clears it.
     */
    private User user;

    /**
     * synchronized so that two threads on first use cannot build two instances; keeping the
     * application context means no Activity is held.
     */
    public static synchronized LoginGuard getInstance(Context context) {
        if (instance == null) {
            instance = new LoginGuard(context.getApplicationContext());
        }
        return instance;
    }

    private LoginGuard(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("login_guard", Context.MODE_PRIVATE);
    }

    /**
     * Resumes the saved session at app start: its token goes with the requests again.
     */
    public void init() {
        // Passes null when no session is saved.
        ApiManager.setToken(prefs.getString("token", null));
        if (isLogin()) {
            imLogin(getUser());
        }
    }

    /**
     * Signs the user into IM and sets the IM nickname only after that succeeds. Failures are only
     * logged, so the app session stands even when IM login fails.
     */
    private void imLogin(final User user) {
        String imName = ConstantManager.getInstance().getImUserIdprefix() + user.getId();
        JMessageClient.login(imName, imName, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // getMyInfo is checked for null as well, because the nickname update needs the
                // current IM user object.
                UserInfo me = JMessageClient.getMyInfo();
                if (responseCode != 0 || me == null) {
                    Log.e("peace", "jpush login code=" + responseCode + " " + responseMessage);
                    return;
                }
                me.setNickname(user.getName());
                JMessageClient.updateMyInfo(UserInfo.Field.nickname, me, new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        Log.e("peace", "jpush nickname code=" + responseCode + " " + responseMessage);
                    }
                });
            }
        });
    }

    /**
     * A session restored by init counts as a login: the listener hears of it at once.
     */
    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
        if (isLogin()) {
            // Called at once, before this method returns.
            listener.onLogin();
        }
    }

    public boolean isLogin() {
        // Read from the preferences on each call; remove followed by apply updates them in memory
        // at once, so this turns false right after logout.
        return prefs.getString("token", null) != null;
    }

    /**
     * True when logged in; otherwise opens the login screen and answers false.
     */
    public boolean checkLogin() {
        if (isLogin()) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // The kept context is the application context, and starting an Activity from outside an
        // Activity needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    public User getUser() {
        // Parses the saved JSON once and caches the result; it answers null when logged out.
        if (user == null && isLogin()) {
            user = gson.fromJson(prefs.getString("user", null), User.class);
        }
        return user;
    }

    /**
     * Keeps the token and user of a login; notifyLogin tells the OnLoginListener.
     */
    public void saveLoginResult(String token, User user, boolean notifyLogin) {
        // The cache is set first, so getUser answers the new user without parsing the JSON written
        // below.
        this.user = user;
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // isLogin is true right after this line.
        prefs.edit().putString("token", token).putString("user", gson.toJson(user)).apply();
        ApiManager.setToken(token);
        // Each saved login signs into IM again.
        imLogin(user);
        if (notifyLogin && onLoginListener != null) {
            onLoginListener.onLogin();
        }
    }

    /**
     * Stored under keys apart from the session, so logout leaves them for the login screen to fill
     * in.
     */
    public void saveCredentials(String loginName, String password) {
        prefs.edit().putString("loginName", loginName).putString("password", password).apply();
    }

    public String getSavedLoginName() {
        // Answers an empty string, not null, when nothing was saved, so the value can go straight
        // into a text field.
        return prefs.getString("loginName", "");
    }

    public String getSavedPassword() {
        return prefs.getString("password", "");
    }

    /**
     * Ends the session and sends the "action_logout" broadcast.
     */
    public void logout(Context context) {
        user = null;
        // Only the session keys are removed; the saved login name and password stay until
        // clearUserData.
        prefs.edit().remove("token").remove("user").apply();
        ApiManager.setToken(null);
        JMessageClient.logout();
        context.sendBroadcast(new Intent("action_logout"));
    }

    /**
     * Forgets the saved login name and password (the account is gone).
     */
    public void clearUserData() {
        prefs.edit().remove("loginName").remove("password").apply();
    }
}
