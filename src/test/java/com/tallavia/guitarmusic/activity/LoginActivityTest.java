/*
 * Checks the account screens against the test back end: password login, QQ login, registration
 * with an SMS captcha, and the two-step password reset. Each form is taken through its refusals in
 * the order the activity checks them, then completed, and the result is confirmed through
 * LoginGuard, the instant-messaging client or a fresh service call. Captchas are read from the
 * server's store of sent codes, so a test that needs one must first tap the captcha button.
 */
package com.tallavia.guitarmusic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.login.LoginGuard;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AccountTestBase {

    @Test
    public void passwordLoginItsErrorsAndTheSavedFields() throws Exception {
        account("13800000001");
        // An array so the listener lambda can set it; it shows the guard told its login listener.
        boolean[] heard = {false};
        LoginGuard.getInstance(app).setOnLoginListener(() -> heard[0] = true); // as MainActivity does
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = a.findViewById(R.id.loginBtn);
        login.performClick();
        // The checks run in a fixed order: name, then password, then the privacy checkbox, and
        // only then the server.
        awaitToast("请输入登录名");
        type(a, R.id.loginNameEdit, "13800000001");
        login.performClick();
        awaitToast("请输入密码");
        type(a, R.id.pwdEdit, "wrong12");
        login.performClick();
        awaitToast("请勾选‘同意《吉他曲谱隐私政策》！’");
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        login.performClick();
        // This message comes back from the server for a wrong password.
        awaitToast("密码错误"); // the server's message
        type(a, R.id.pwdEdit, "secret1");
        login.performClick();
        await(a::isFinishing);

        LoginGuard guard = LoginGuard.getInstance(app);
        // Success sets the guard's user, calls its listener and broadcasts the login action.
        assertTrue(guard.isLogin() && heard[0] && sent("action_login_success"));
        assertEquals("用户0001", guard.getUser().getName());
        await(() -> "用户0001".equals(JMessageClient.getMyInfo().getNickname())); // signed into IM too
        JMessageClient.logout(); // as after a restart: the saved session signs in again
        // init() signs in to the messaging client again from the saved session; the user name
        // there is "kuqiao_" followed by the user id.
        guard.init();
        assertEquals("kuqiao_" + guard.getUser().getId(), JMessageClient.getMyInfo().getUserName());
        assertTrue(svc.myUserSetting().toBlocking().first().getMessageCommentOn()); // the token goes along

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", text(again, R.id.loginNameEdit));
        assertEquals("secret1", text(again, R.id.pwdEdit));
        // A new login screen is filled from the saved name, password and checkbox state.
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void qqLoginThroughTheSignInStandIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        a.findViewById(R.id.qqLoginBtn).performClick();
        await(a::isFinishing);
        // QQ users are created with a name starting "QQ用户", and the loading overlay is hidden once
        // login ends.
        assertTrue(LoginGuard.getInstance(app).getUser().getName().startsWith("QQ用户"));
        assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void registerWithAnSmsCaptcha() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.registerBtn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // Opening registration closes the login screen.
        assertTrue(login.isFinishing());

        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        Button captcha = a.findViewById(R.id.getCaptchaBtn);
        type(a, R.id.loginNameEdit, "1380000");
        captcha.performClick();
        // Only an 11-digit number is accepted, so this 7-digit one is refused.
        awaitToast("请输入11位手机号码");
        type(a, R.id.loginNameEdit, "13800000002");
        captcha.performClick();
        assertEquals("60秒后重发", captcha.getText().toString());
        // The countdown starts at once and keeps the button disabled while it runs.
        assertFalse(captcha.isEnabled());
        // The captcha is sent asynchronously, so the test waits until the server has stored it.
        await(() -> server.store.sentCaptcha("register", "13800000002") != null);
        type(a, R.id.captchaEdit, server.store.sentCaptcha("register", "13800000002"));
        type(a, R.id.pwdEdit, "12345");
        a.findViewById(R.id.registerBtn).performClick();
        // Five characters is below the six-character minimum.
        awaitToast("请输入六位以上的密码");
        type(a, R.id.pwdEdit, "newpass1");
        a.findViewById(R.id.registerBtn).performClick();
        await(a::isFinishing);
        assertTrue(LoginGuard.getInstance(app).isLogin());
        // Registration leaves the user logged in and saves the phone number as the login name.
        assertEquals("13800000002", LoginGuard.getInstance(app).getSavedLoginName());
    }

    @Test
    public void resetAForgottenPasswordInTwoSteps() throws Exception {
        account("13800000003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPwdBtn).performClick();
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(a, R.id.loginNameEdit, "13800000003");
        a.captchaButton.performClick();
        // 59 seconds means one tick of the countdown has passed, so the captcha request has been
        // sent.
        await(() -> "59秒后重发".equals(a.captchaButton.getText().toString())); // one tick of the countdown
        a.nextButton.performClick();
        awaitToast("请输入验证码");
        type(a, R.id.captchaEdit, server.store.sentCaptcha("forget", "13800000003"));
        a.nextButton.performClick();
        // The first step finishes itself and starts the reset screen with its own intent.
        await(a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        ForgetResetPwdActivity reset = Robolectric.buildActivity(ForgetResetPwdActivity.class, next).setup().get();
        type(reset, R.id.pwdEdit, "abc12");
        reset.resetButton.performClick();
        awaitToast("请输入六位以上的密码");
        type(reset, R.id.pwdEdit, "abc123");
        reset.resetButton.performClick();
        await(reset::isFinishing);
        awaitToast("重置密码成功，请使用新密码登录");
        LoginDto dto = new LoginDto();
        dto.setLoginName("13800000003");
        dto.setPassword("abc123");
        // Logging in through the service with the new password proves the reset reached the back
        // end.
        assertEquals("用户0003", svc.login(dto).toBlocking().first().getUser().getName());
    }
}
