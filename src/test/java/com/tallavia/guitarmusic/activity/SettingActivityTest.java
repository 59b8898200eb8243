/*
 * Robolectric tests of the settings screen and the screens it opens: logout, audit mode, account
 * deletion, message toggles, feedback, the policy pages and the update check. AccountTestBase
 * supplies the login helpers, the service client svc, the served files and the toast and broadcast
 * checks. Each test opens fresh activities after it has set up the state they read.
 */
package com.tallavia.guitarmusic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvorio.base.dialog.LoadingDialog;
import com.garvorio.base.util.ParamsHolder;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.UserSetting;
import com.tallavia.guitarmusic.login.LoginGuard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AccountTestBase {

    /**
     * Builds a new activity through setup on every call, so each one reads the login state and
     * flags that the test has set by then.
     */
    SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void logOut() throws Exception {
        loggedIn("13800000011");
        SettingActivity a = open();
        assertEquals(View.VISIBLE, a.logoutBtn.getVisibility());
        a.logoutBtn.performClick();
        awaitToast("您已退出当前帐号");
        // Logging out must finish the screen and send the action_logout signal, as reported by
        // sent.
        assertTrue(a.isFinishing() && sent("action_logout"));
        assertFalse(LoginGuard.getInstance(app).isLogin());
        assertNull(ApiManager.token);
        assertNull(JMessageClient.getMyInfo()); // signed out of IM too
        assertFalse(LoginGuard.getInstance(app).checkLogin()); // opens the login screen
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void auditModeHidesAccountDeletionAndMessages() {
        ParamsHolder.isAdvClose = true; // the back end's switch for this channel and version
        // The flag is set before open so that the activity sees it while it is being created.
        SettingActivity a = open();
        assertEquals(View.GONE, a.cancelAccountLayout.getVisibility());
        assertEquals(View.GONE, a.messageLayout.getVisibility());
    }

    @Test
    public void deleteTheAccountAfterTheConfirmDialog() throws Exception {
        // Opened before login, the deletion entry only asks the user to log in.
        SettingActivity a = open();
        a.cancelAccountLayout.performClick();
        awaitToast("您还没有登录，请先登录");
        loggedIn("13800000012");
        LoginGuard.getInstance(app).saveCredentials("13800000012", "secret1");
        // Reopened after login and after saving credentials, so the screen starts in the signed-in
        // state.
        a = open();
        a.cancelAccountLayout.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(a::isFinishing);
        awaitToast("您已注销当前帐号");
        // The last dialog shown is the loading dialog, and it has been dismissed by the time the
        // screen finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(LoginGuard.getInstance(app).isLogin());
        // Deletion also clears the saved login name to an empty string.
        assertEquals("", LoginGuard.getInstance(app).getSavedLoginName());
        LoginDto dto = new LoginDto();
        dto.setLoginName("13800000012");
        dto.setPassword("secret1");
        // Logging in with the old credentials must fail. The AssertionError is an Error, so the
        // RuntimeException catch cannot swallow it. The caught failure must carry 400 in its
        // message.
        try {
            svc.login(dto).toBlocking().first();
            throw new AssertionError("the account is still there");
        } catch (RuntimeException gone) {
            assertTrue(gone.getMessage(), gone.getMessage().contains("400"));
        }
    }

    @Test
    public void messageSettingsLoadedAndEachToggleSaved() throws Exception {
        loggedIn("13800000013");
        open().messageLayout.performClick();
        MessageSettingActivity m = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> m.userSetting != null);
        // Boxes and flag names pair by index. Each name fills getMessage...On, so AtMe gives
        // getMessageAtMeOn.
        CheckBox[] boxes = {m.commentCheck, m.praiseCheck, m.atMeCheck, m.newFansCheck, m.careBlogCheck};
        String[] flags = {"Comment", "Praise", "AtMe", "Care", "CareBlog"}; // new fans go with "care"
        // Every box starts checked. Clicking one must turn its flag off on the server, and the
        // loop polls for this by reading the setting back and calling the getter through
        // reflection.
        for (int i = 0; i < boxes.length; i++) {
            assertTrue(boxes[i].isChecked());
            boxes[i].performClick();
            java.lang.reflect.Method flag = UserSetting.class.getMethod("getMessage" + flags[i] + "On");
            await(() -> {
                try {
                    return !(Boolean) flag.invoke(svc.myUserSetting().toBlocking().first());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Test
    public void feedbackSentAndRefusedWhenEmpty() throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty submit shows a prompt toast and keeps the screen open.
        a.submitButton.performClick();
        awaitToast("请填写您的意见或建议");
        assertFalse(a.isFinishing());
        a.feedbackEdit.setText("节拍器很好用");
        a.submitButton.performClick();
        // The loading layout appears at once, before the request completes, and is hidden again
        // once the screen has finished.
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        await(a::isFinishing);
        awaitToast("提交成功，谢谢您的反馈，我们将尽快处理您的反馈。");
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
    }

    @Test
    public void privacyPolicyAndUserAgreementShown() {
        SettingActivity a = open();
        for (String title : new String[]{"隐私政策", "用户协议"}) {
            (title.equals("隐私政策") ? a.privacyLayout : a.agreementLayout).performClick();
            PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class,
                    shadowOf(a).getNextStartedActivity()).setup().get();
            assertEquals(title, ((TextView) p.findViewById(R.id.titleTv)).getText().toString());
            assertTrue(((TextView) p.findViewById(R.id.contentTv)).getText().toString().startsWith(title + "\n"));
        }
    }

    @Test
    public void updateCheckAnswered() throws Exception {
        // A four-byte file is served under a 2.1.4 name, and the update dialog's title must then
        // name 2.1.4.
        server.files.put("apk/guitarmusic-2.1.4.apk", new byte[]{'P', 'K', 3, 4}, "application/vnd.android.package-archive");
        SettingActivity a = open();
        a.checkUpdateLayout.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本:2.1.4", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data must resolve to the served bytes, all four of them.
        assertEquals(4, a.getContentResolver().openInputStream(install.getData()).available());

        // Clearing the recorded dialogs makes the final null check see only what the second check
        // shows.
        ShadowAlertDialog.reset();
        // With the installed versionCode raised to 214, the same check answers with the up-to-date
        // toast instead of a dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 214;
        a.checkUpdateLayout.performClick();
        awaitToast("已经是最新版本了");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
