/*
 * Base for the account screen tests, built on BlogsTestBase. After the server is up, freshGuard
 * drops the LoginGuard and SharePreferrencUtils instances so each test's application gets its own.
 * account and loggedIn create users for the screens. The remaining helpers type into and read
 * views, wait for a toast and look for a sent broadcast.
 */
package com.tallavia.guitarmusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garvorio.base.util.SharePreferrencUtils;
import com.tallavia.guitarmusic.BlogsTestBase;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.login.LoginGuard;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens' tests: a fresh LoginGuard and preferences for each test's application.
 */
public abstract class AccountTestBase extends BlogsTestBase {

    @Before
    public void freshGuard() throws Exception {
        java.lang.reflect.Field guard = LoginGuard.class.getDeclaredField("instance");
        guard.setAccessible(true);
        guard.set(null, null);
        SharePreferrencUtils.instance = null;
    }

    /** Registers the phone's user (password "secret1") without logging in the app. */
    protected void account(String phone) {
        login(phone);
        // Registering logs in through ApiManager; clearing the token leaves the app logged out.
        ApiManager.setToken(null);
    }

    /** The phone's user logged in the app, as LoginActivity leaves it. */
    protected LoginResult loggedIn(String phone) {
        account(phone);
        LoginDto dto = new LoginDto();
        dto.setLoginName(phone);
        dto.setPassword("secret1");
        // Logs in by name and password with no token set, then stores the result through
        // LoginGuard.
        LoginResult r = svc.login(dto).toBlocking().first();
        LoginGuard.getInstance(app).saveLoginResult(r.getToken(), r.getUser(), true);
        return r;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void awaitToast(String text) throws InterruptedException {
        // Waits, within await's limit, until the latest toast reads exactly text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected boolean sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // True if any broadcast the application recorded has this action.
        return all.stream().anyMatch(i -> action.equals(i.getAction()));
    }
}
